package com.lp.diary.time.lock.checker;

import enums.EnumEntries;

import com.bumptech.glide.d_2;

public enum AccessLevel {
   BASIC,
   PREMIUM,
   ADVANCED;

   /**
    * Built once from values() in declaration order. getEntries returns this same object each time.
    */
   private static final EnumEntries ENTRIES = d_2.m(values());

   public static EnumEntries getEntries() {
      return ENTRIES;
   }
}
