/*
 * Enum of three paper styles, each holding a label key string, for example RULED maps to
 * paperRuled; getLabelKey returns that key and getEntries lists the styles in order.
 */
package dev.obtafen.ui;

import kotlin.enums.EnumEntries;


public enum A5PaperStyle {
    RULED("paperRuled"), DOTTED("paperDotted"), BLANK("paperBlank");

    private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
    private final String labelKey;

    A5PaperStyle(String labelKey) {
        this.labelKey = labelKey;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getLabelKey() {
        return labelKey;
    }
}
