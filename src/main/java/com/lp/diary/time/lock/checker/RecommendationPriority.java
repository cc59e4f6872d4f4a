/*
 * Four priority levels, from LOW to CRITICAL in ascending ordinal order, with a cached Kotlin
 * entries list.
 */
package com.lp.diary.time.lock.checker;

import kotlin.enums.EnumEntries;


public enum RecommendationPriority {
   LOW,
   MEDIUM,
   HIGH,
   CRITICAL;

   private static final EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

   public static EnumEntries getEntries() {
      return ENTRIES;
   }
}
