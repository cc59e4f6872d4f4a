/*
 * Builds two switch tables at class load. DiffType ordinals map to 1 through 5 for ADDED_CLOUD,
 * UPDATED_CLOUD, ADDED_LOCATION, UPDATED_LOCATION and TRASH_LOCATION, and ReviewSyncDirection
 * ordinals map to 1 for UPLOAD and 2 for DOWNLOAD. A constant missing at run time leaves its slot
 * at 0 instead of failing class loading.
 */
package com.lp.diary.time.lock.feature.sync;

/** Switch lookup tables for DiffType and ReviewSyncDirection. */
public abstract class ReviewSyncSwitchMap {
    /**
     * Unlike AddedUpdatedDiffTypeSwitchMap, this table also maps TRASH_LOCATION, to 5.
     */
    public static final int[] $SwitchMap$com$lp$diary$time$lock$feature$sync$DiffType;
    public static final int[] $SwitchMap$com$lp$diary$time$lock$feature$sync$ReviewSyncDirection;

    static {
        int[] diffMap = new int[DiffType.values().length];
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
        try {
            diffMap[DiffType.TRASH_LOCATION.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$lp$diary$time$lock$feature$sync$DiffType = diffMap;
        // This is a separate array sized by ReviewSyncDirection.values(), so DiffType and
        // direction ordinals never share slots.
        int[] directionMap = new int[ReviewSyncDirection.values().length];
        try {
            directionMap[ReviewSyncDirection.UPLOAD.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            directionMap[ReviewSyncDirection.DOWNLOAD.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$lp$diary$time$lock$feature$sync$ReviewSyncDirection = directionMap;
    }
}
