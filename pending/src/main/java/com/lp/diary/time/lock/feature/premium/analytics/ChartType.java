package com.lp.diary.time.lock.feature.premium.analytics;

import enums.EnumEntries;

import com.bumptech.glide.d_2;

/**
 * Chart kinds for premium analytics; values() keeps this declaration order.
 */
public enum ChartType {
    BASIC_LINE,
    BASIC_BAR,
    ADVANCED_TREND,
    MOOD_HEATMAP,
    PREDICTIVE_CHART,
    COMPARATIVE_ANALYSIS,
    CUSTOM_DASHBOARD;

    private static final EnumEntries ENTRIES = d_2.m(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
