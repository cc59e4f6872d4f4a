package com.lp.diary.time.lock.feature.timeline.style;

import enums.EnumEntries;

import com.bumptech.glide.d_2;

public enum MonthDatePosStyle {
    /** 日期显示在卡片左上角外部 */
    LEFT_TOP_OUT_CARD,
    /** 日期贴顶部中间 */
    CENTER_TOP_OUT_CARD;

    /**
     * Built once when the enum loads, so every getEntries call returns this same instance.
     */
    private static final EnumEntries ENTRIES = d_2.m(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
