/*
 * Enum of two reader spacing options, each holding a label key and a left paper width, with
 * getters for both and getEntries listing the options in order.
 */
package dev.obtafen.ui;

import kotlin.enums.EnumEntries;


public enum ReaderSpacing {
    ORIGINAL("readerSpacingOriginal", 40f),
    HALF("readerSpacingHalf", 20f);

    private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
    private final String labelKey;
    /**
     * HALF's 20f is exactly half of ORIGINAL's 40f, which matches the constant names.
     */
    private final float leftPaperWidth;

    ReaderSpacing(String labelKey, float leftPaperWidth) {
        this.labelKey = labelKey;
        this.leftPaperWidth = leftPaperWidth;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getLabelKey() {
        return labelKey;
    }

    public final float getLeftPaperWidth$ui_release() {
        return leftPaperWidth;
    }
}
