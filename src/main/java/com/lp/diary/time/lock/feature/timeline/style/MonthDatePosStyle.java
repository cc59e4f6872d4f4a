/*
 * Two positions for the month date relative to a timeline card, plus a cached entries list built
 * once from values().
 */
package com.lp.diary.time.lock.feature.timeline.style;

import kotlin.enums.EnumEntries;


public enum MonthDatePosStyle {
    /** 日期显示在卡片左上角外部 */
    LEFT_TOP_OUT_CARD,
    /** 日期贴顶部中间 */
    CENTER_TOP_OUT_CARD;

    private static final EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
