/*
 * Maps each DiffType constant to a fixed number from 1 to 9 in an array indexed by ordinal, filled
 * once at class initialization. The numbers match DiffTypeSwitchMap, with SAME at 7 and both TRASH
 * constants at 8 and 9.
 */
package com.lp.diary.time.lock.feature.sync;

public abstract class DiffTypeSwitchMapC {
    public static final int[] $SwitchMap$com$lp$diary$time$lock$feature$sync$DiffType;

    static {
        int[] mapping = new int[DiffType.values().length];
        try {
            // Each store has its own try, so a constant missing at run time raises
            // NoSuchFieldError for that slot alone, leaving it 0.
            mapping[DiffType.ADDED_CLOUD.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[DiffType.ADDED_LOCATION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[DiffType.UPDATED_CLOUD.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[DiffType.UPDATED_LOCATION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[DiffType.DELETED_CLOUD.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[DiffType.DELETED_LOCATION.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[DiffType.SAME.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[DiffType.TRASH_LOCATION.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[DiffType.TRASH_CLOUD.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$lp$diary$time$lock$feature$sync$DiffType = mapping;
    }
}
