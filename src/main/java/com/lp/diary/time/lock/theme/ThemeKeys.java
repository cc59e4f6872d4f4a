/*
 * Thirteen theme keys, each carrying a string id, with the constants also exposed in declaration
 * order as Kotlin EnumEntries.
 */
package com.lp.diary.time.lock.theme;

import kotlin.enums.EnumEntries;


public enum ThemeKeys {
    WHITE_THEME("WHITE_THEME"),
    GREEN_THEME("GREEN_THEME"),
    NIGHT1_THEME("NIGHT1_THEME"),
    INK_NIGHT_THEME("INK_NIGHT_THEME"),
    SPRING_THEME("SPRING_THEME"),
    SUMMER_THEME("SUMMER_THEME"),
    AUTUMN_THEME("AUTUMN_THEME"),
    WINTER_THEME("WINTER_THEME"),
    NIGHT_SKY1_THEME("NIGHT_SKY1_THEME"),
    DAWN_THEME("DAWN_THEME"),
    OCEAN_MIST_THEME("OCEAN_MIST_THEME"),
    MATCHA_THEME("MATCHA_THEME"),
    ROSE_GOLD_THEME("ROSE_GOLD_THEME");

    private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
    /**
     * Each id equals its constant's name, for example GREEN_THEME has the id "GREEN_THEME", and
     * getId returns it unchanged.
     */
    private final String id;

    ThemeKeys(String id) {
        this.id = id;
    }

    public final String getId() {
        return this.id;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
