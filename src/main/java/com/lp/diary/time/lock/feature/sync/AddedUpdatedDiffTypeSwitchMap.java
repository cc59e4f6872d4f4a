/*
 * Maps DiffType ordinals to switch case numbers: ADDED_CLOUD 1, UPDATED_CLOUD 2, ADDED_LOCATION 3
 * and UPDATED_LOCATION 4. Any other constant, such as TRASH_LOCATION, stays 0 and so reaches a
 * switch's default branch.
 */
package com.lp.diary.time.lock.feature.sync;

/** Switch lookup table for DiffType. */
public abstract class AddedUpdatedDiffTypeSwitchMap {
    public static final int[] $SwitchMap$com$lp$diary$time$lock$feature$sync$DiffType;

    static {
        int[] diffMap = new int[DiffType.values().length];
        // Each assignment is guarded, so a missing constant leaves its slot at 0.
        try {
            diffMap[DiffType.ADDED_CLOUD.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            diffMap[DiffType.UPDATED_CLOUD.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            diffMap[DiffType.ADDED_LOCATION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            diffMap[DiffType.UPDATED_LOCATION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$lp$diary$time$lock$feature$sync$DiffType = diffMap;
    }
}
