/*
 * Three lock methods, each pairing a lowercase string value with an integer title id. getEntries
 * returns a Kotlin EnumEntries list built once from values().
 */
package com.lp.diary.time.lock.feature.lock;

import kotlin.enums.EnumEntries;


public enum LockType {
    GESTURE("gesture", 2131952860),
    NUMERIC("numeric", 2131952862),
    BIOMETRIC("biometric", 2131952857);

    private final int titleRes;
    private final String value;

    /**
     * Static initializers run after the constants exist, so this list holds all three.
     */
    private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    LockType(String value, int titleRes) {
        this.value = value;
        this.titleRes = titleRes;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final int getTitleRes() {
        return this.titleRes;
    }

    public final String getValue() {
        return this.value;
    }
}
