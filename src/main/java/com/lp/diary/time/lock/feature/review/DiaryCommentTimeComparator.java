/*
 * Orders DiaryComment objects by createTime, oldest first. It casts each argument, so any other
 * type throws ClassCastException.
 */
package com.lp.diary.time.lock.feature.review;

import java.util.Comparator;

public final class DiaryCommentTimeComparator implements Comparator {
    public final int mode;

    public DiaryCommentTimeComparator(int mode) {
        this.mode = mode;
    }

    @Override 
    public final int compare(Object obj, Object obj2) {
        // Mode 0 and every other mode compare the same way. Long.compare avoids the overflow a
        // subtraction could give: times 5 and 9 give a negative result, so 5 sorts first.
        switch (mode) {
            case 0:
                return Long.compare(((DiaryComment) obj).getCreateTime(),
                        ((DiaryComment) obj2).getCreateTime());
            default:
                return Long.compare(((DiaryComment) obj).getCreateTime(),
                        ((DiaryComment) obj2).getCreateTime());
        }
    }
}
