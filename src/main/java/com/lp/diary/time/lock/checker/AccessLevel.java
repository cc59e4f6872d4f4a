/*
 * Three access tiers, declared from BASIC to ADVANCED, with a cached Kotlin entries list returned
 * by getEntries.
 */
package com.lp.diary.time.lock.checker;

import kotlin.enums.EnumEntries;


public enum AccessLevel {
   BASIC,
   PREMIUM,
   ADVANCED;

   private static final EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

   public static EnumEntries getEntries() {
      return ENTRIES;
   }
}
