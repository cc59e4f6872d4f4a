/*
 * Lists five subscription states, from NONE through LIFETIME, and exposes them as one cached
 * Kotlin EnumEntries list.
 */
package com.lp.diary.time.lock.data.premium;


import kotlin.enums.EnumEntries;

public enum SubscriptionType {
    NONE,
    TRIAL,
    MONTHLY,
    YEARLY,
    LIFETIME;

    private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
