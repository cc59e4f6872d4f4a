package com.lp.diary.time.lock.checker;

import enums.EnumEntries;

import com.bumptech.glide.d_2;

public enum RecommendationPriority {
   LOW,
   MEDIUM,
   HIGH,
   CRITICAL;

   /**
    * Built once from values(), so its order is the declaration order LOW, MEDIUM, HIGH, CRITICAL.
    */
   private static final EnumEntries ENTRIES = d_2.m(values());

   public static EnumEntries getEntries() {
      return ENTRIES;
   }
}
