package dev.obtafen.ui;

import Ze.a_2;

import com.bumptech.glide.d_2;

public enum A5PaperStyle {
    /**
     * Each constant holds a label key, for example RULED holds paperRuled.
     */
    RULED("paperRuled"), DOTTED("paperDotted"), BLANK("paperBlank");

    private static final a_2 $ENTRIES = d_2.m(values());
    private final String labelKey;

    A5PaperStyle(String labelKey) {
        this.labelKey = labelKey;
    }

    public static a_2 getEntries() {
        return $ENTRIES;
    }

    public final String getLabelKey() {
        return labelKey;
    }
}
