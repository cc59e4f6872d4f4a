/*
 * Enum of three video aspect ratios, each holding a ratio label and a pixel size; every width and
 * height pair reduces exactly to its label, e.g. 1080 by 1920 gives 9:16 and 1920 by 1080 gives
 * 16:9.
 */
package dev.obtafen.core;

import kotlin.enums.EnumEntries;


public enum NotebookVideoAspectRatio {
    PORTRAIT("9:16", 1080, 1920),
    /**
     * 2:3 keeps PORTRAIT's 1080 width, and 1080 × 3 / 2 = 1620 rows.
     */
    CLASSIC("2:3", 1080, 1620),
    LANDSCAPE("16:9", 1920, 1080);

    private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    private final String value;
    private final int width;
    private final int height;

    NotebookVideoAspectRatio(String value, int width, int height) {
        this.value = value;
        this.width = width;
        this.height = height;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final int getHeight() {
        return height;
    }

    public final String getValue() {
        return value;
    }

    public final int getWidth() {
        return width;
    }
}
