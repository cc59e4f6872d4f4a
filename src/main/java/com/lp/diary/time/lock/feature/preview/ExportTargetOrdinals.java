/*
 * Builds a table from each ExportTarget ordinal to a small case number, 1 to 4, so that switches
 * can branch on an ExportTarget through a plain int array.
 */
package com.lp.diary.time.lock.feature.preview;

import dev.livemedia.kit.ExportTarget;

public abstract class ExportTargetOrdinals {
    public static final int[] $SwitchMap$dev$livemedia$kit$ExportTarget;

    // Maps each ExportTarget ordinal to its switch case index
    static {
        int[] map = new int[ExportTarget.values().length];
        try {
            map[ExportTarget.LIVE_DEVICE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[ExportTarget.LIVE_GOOGLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[ExportTarget.STILL_IMAGE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[ExportTarget.VIDEO.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$dev$livemedia$kit$ExportTarget = map;
    }
}
