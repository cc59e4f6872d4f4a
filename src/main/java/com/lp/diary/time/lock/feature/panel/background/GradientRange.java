/*
 * Two constants, with getEntries returning a Kotlin EnumEntries list of them built once from
 * values().
 */
package com.lp.diary.time.lock.feature.panel.background;

import kotlin.enums.EnumEntries;

public enum GradientRange {
    CANVASBOTTOM_2_CANVASTOP,
    PICTOP_2_CANVASTOP;

    private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
