package com.lp.diary.time.lock.feature.panel.background;

import enums.EnumEntries;

/**
 * The span a gradient covers: canvas bottom to canvas top, or picture top to canvas top.
 */
public enum GradientRange {
    CANVASBOTTOM_2_CANVASTOP,
    PICTOP_2_CANVASTOP;

    private static final EnumEntries $ENTRIES = com.bumptech.glide.d_2.m(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
