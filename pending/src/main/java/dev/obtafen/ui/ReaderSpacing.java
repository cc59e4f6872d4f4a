package dev.obtafen.ui;

import Ze.a_2;

import com.bumptech.glide.d_2;

public enum ReaderSpacing {
    /**
     * HALF's leftPaperWidth of 20 is exactly half of ORIGINAL's 40, matching the names.
     */
    ORIGINAL("readerSpacingOriginal", 40f),
    HALF("readerSpacingHalf", 20f);

    private static final a_2 $ENTRIES = d_2.m(values());
    private final String labelKey;
    private final float leftPaperWidth;

    ReaderSpacing(String labelKey, float leftPaperWidth) {
        this.labelKey = labelKey;
        this.leftPaperWidth = leftPaperWidth;
    }

    public static a_2 getEntries() {
        return $ENTRIES;
    }

    public final String getLabelKey() {
        return labelKey;
    }

    public final float getLeftPaperWidth$ui_release() {
        return leftPaperWidth;
    }
}
