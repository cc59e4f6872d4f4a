/*
 * Two horizontal placements for timeline cards, with a cached entries list built once from
 * values().
 */
package com.lp.diary.time.lock.feature.timeline.style;

import kotlin.enums.EnumEntries;


public enum CardPosStyle {

    CENTER_IN_H, RIGHT;
    private static final EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }

}
