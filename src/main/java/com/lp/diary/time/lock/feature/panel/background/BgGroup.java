/*
 * Pairs a group name with a list of background data. Equality, hashing and the text form all use
 * both fields.
 */
package com.lp.diary.time.lock.feature.panel.background;

import java.util.ArrayList;

import text.StringFormat;

public final class BgGroup {
    public final ArrayList bgDataList;
    public final String groupName;

    public BgGroup(String str, ArrayList arrayList) {
        this.groupName = str;
        this.bgDataList = arrayList;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof BgGroup) {
            BgGroup bgGroup = (BgGroup) obj;
            // Both fields are dereferenced without null checks, so groupName and bgDataList must
            // be non-null for equals and hashCode.
            if (this.groupName.equals(bgGroup.groupName) && this.bgDataList.equals(bgGroup.bgDataList)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Example: a name hashing to 2 and a list hashing to 5 give 2 * 31 + 5 = 67.
        return this.bgDataList.hashCode() + (this.groupName.hashCode() * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("BgGroup(groupName=");
        sb.append(this.groupName);
        sb.append(", bgDataList=");
        return StringFormat.finishWithObject(sb, this.bgDataList, ")");
    }
}
