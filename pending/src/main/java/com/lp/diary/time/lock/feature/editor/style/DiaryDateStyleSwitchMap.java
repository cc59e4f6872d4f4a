/*
 * Builds, once when the class is first initialized, a table that maps each StyleScreen ordinal to
 * a case number, where slot i holds i plus 1, and publishes it through a public static array. The
 * same static block also fills a second table keyed by DeviceLocationProvider.Failure ordinals.
 */
package com.lp.diary.time.lock.feature.editor.style;

import com.lp.diary.time.lock.feature.location.DeviceLocationProvider;

/**
 * Abstract and holding only static state, so it is never instantiated; the static block runs when
 * the field is first read.
 */
public abstract class DiaryDateStyleSwitchMap {
    /**
     * After initialization, index 3 reads 4, and any slot past index 8 stays 0.
     */
    public static final int[] $SwitchMap$com$lp$diary$time$lock$feature$editor$style$StyleScreen;

    static {
        // Slots 0 to 8 are written by fixed position, so StyleScreen needs at least nine constants
        // or class initialization fails.
        int[] screenMapping = new int[StyleScreen.values().length];
        try {
            // Touches no constant, so it cannot throw and always becomes 1.
            screenMapping[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            // Reading HOME lets a missing constant throw NoSuchFieldError, which leaves this slot
            // at 0.
            StyleScreen home = StyleScreen.HOME;
            screenMapping[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            StyleScreen home = StyleScreen.HOME;
            screenMapping[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            StyleScreen home = StyleScreen.HOME;
            screenMapping[3] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            StyleScreen home = StyleScreen.HOME;
            screenMapping[4] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            StyleScreen home = StyleScreen.HOME;
            screenMapping[5] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            StyleScreen home = StyleScreen.HOME;
            screenMapping[6] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            StyleScreen home = StyleScreen.HOME;
            screenMapping[7] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            StyleScreen home = StyleScreen.HOME;
            screenMapping[8] = 9;
        } catch (NoSuchFieldError e) {}
        // Indexed by Failure ordinal: PERMISSION gives 1, DISABLED gives 2, and any other failure
        // stays 0.
        int[] failureMapping = new int[DeviceLocationProvider.Failure.values().length];
        // A NoSuchFieldError leaves that slot at 0 instead of failing class initialization.
        try {
            failureMapping[DeviceLocationProvider.Failure.PERMISSION.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            failureMapping[DeviceLocationProvider.Failure.DISABLED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // Assigned last, so readers see the table only after all nine slots are written.
        $SwitchMap$com$lp$diary$time$lock$feature$editor$style$StyleScreen = screenMapping;
    }
}
