/*
 * Four rich-text size steps. Each one pairs a text scale factor with a preview label, a preview
 * size in sp and an accessibility label resource. A cached entries list is built once from
 * values().
 */
package com.lp.diary.time.lock.feature.toolbar;

import kotlin.enums.EnumEntries;


public enum RichTextSizeLevel {
    /**
     * Scales are relative to BODY at 1.0f, so a scale of 1.20f applied to 16 sp gives 19.2 sp.
     * Preview sizes rise by 2 sp per step, from 14 to 20.
     */
    SMALL(0.85f, "A\u2212", 14.00f, 2131952483),
    BODY(1.0f, "A", 16.00f, 2131952480),
    LARGE(1.20f, "A+", 18.00f, 2131952482),
    EXTRA_LARGE(1.40f, "A++", 20.00f, 2131952481);

    private static final EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
    private final int accessibilityLabelRes;
    private final String previewText;
    private final float previewTextSizeSp;
    private final float scale;

    RichTextSizeLevel(float scale, String previewText, float previewTextSizeSp, int accessibilityLabelRes) {
        this.scale = scale;
        this.previewText = previewText;
        this.previewTextSizeSp = previewTextSizeSp;
        this.accessibilityLabelRes = accessibilityLabelRes;
    }

    public static EnumEntries getEntries() {
        return ENTRIES;
    }

    public final int getAccessibilityLabelRes() {
        return this.accessibilityLabelRes;
    }

    public final String getPreviewText() {
        return this.previewText;
    }

    public final float getPreviewTextSizeSp() {
        return this.previewTextSizeSp;
    }

    public final float getScale() {
        return this.scale;
    }
}
