/*
 * An immutable value holding one premium feature's icon resource, title and description, with
 * equality, hash and text form all built from those three fields.
 */
package com.lp.diary.time.lock.feature.list;

public final class PremiumFeatureItem {

    public final String desc;
    public final int icon;

    public final String title;

    /**
     * Arguments come icon first, while equals, hashCode and toString handle title first; keep that
     * order in mind when constructing.
     */
    public PremiumFeatureItem(int icon, String title, String desc) {
        this.title = title;
        this.desc = desc;
        this.icon = icon;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PremiumFeatureItem)) {
            return false;
        }
        PremiumFeatureItem premiumFeatureItem = (PremiumFeatureItem) obj;
        // Calls equals on this item's title and desc, so both must be non-null here or a
        // NullPointerException is thrown.
        if (!this.title.equals(premiumFeatureItem.title) || !this.desc.equals(premiumFeatureItem.desc) || this.icon != premiumFeatureItem.icon) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines title, desc and icon with multiplier 31. With title hash 1, desc hash 2 and
        // icon 3, this gives (1*31+2)*31+3 = 1026, and equal items always hash alike.
        int j = (this.title.hashCode() * 31 + this.desc.hashCode()) * 31;
        return Integer.hashCode(this.icon) + j;
    }

    @Override
    public final String toString() {
        // With title A, desc B and icon 5, this yields PremiumFeatureItem(title=A, desc=B,
        // icon=5).
        StringBuilder sb = new StringBuilder("PremiumFeatureItem(title=");
        sb.append(this.title);
        sb.append(", desc=");
        sb.append(this.desc);
        sb.append(", icon=");
        return sb.append(this.icon).append(")").toString();
    }
}
