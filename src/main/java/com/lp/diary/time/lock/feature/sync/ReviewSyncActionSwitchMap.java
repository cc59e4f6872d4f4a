/*
 * Maps each ReviewSyncAction ordinal to a number, set once at class initialization: DOWNLOAD 1,
 * UPLOAD 2, MERGE 3. UPLOAD comes first in the enum but gets 2 here. A constant missing at run
 * time leaves only its own slot at 0.
 */
package com.lp.diary.time.lock.feature.sync;

public abstract class ReviewSyncActionSwitchMap {
    public static final int[] $SwitchMap$com$lp$diary$time$lock$feature$sync$ReviewSyncAction;

    static {
        int[] mapping = new int[ReviewSyncAction.values().length];
        try {
            mapping[ReviewSyncAction.DOWNLOAD.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ReviewSyncAction.UPLOAD.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ReviewSyncAction.MERGE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$lp$diary$time$lock$feature$sync$ReviewSyncAction = mapping;
    }
}
