/*
 * Lists five attachment kinds, from IMAGE through FILE, and exposes them as one cached Kotlin
 * EnumEntries list.
 */
package com.lp.diary.time.lock.editor.premium.controller;

import kotlin.enums.EnumEntries;


public enum MediaType {
    IMAGE,
    AUDIO,
    VIDEO,
    DOCUMENT,
    FILE;

    private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
