/*
 * Lists the chart kinds the analytics feature can draw, from basic line and bar charts to a custom
 * dashboard, with getEntries returning them in declaration order.
 */
package com.lp.diary.time.lock.feature.premium.analytics;

import kotlin.enums.EnumEntries;


public enum ChartType {
    BASIC_LINE,
    BASIC_BAR,
    ADVANCED_TREND,
    MOOD_HEATMAP,
    PREDICTIVE_CHART,
    COMPARATIVE_ANALYSIS,
    CUSTOM_DASHBOARD;

    private static final EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
