package com.lp.diary.time.lock.checker;

import enums.EnumEntries;

import com.bumptech.glide.d_2;

public enum ValidationLayer {
   BASIC_CHECK,
   PERMISSION_CHECK,
   LICENSE_VALIDITY,
   SUBSCRIPTION_STATUS,
   TIME_CONSTRAINTS,
   CRYPTOGRAPHIC_VALIDATION,
   SERVER_VERIFICATION,
   DEVICE_BINDING;

   /**
    * Built once from values(). Reordering the constants changes both this order and their
    * ordinals.
    */
   private static final EnumEntries ENTRIES = d_2.m(values());

   public static EnumEntries getEntries() {
      return ENTRIES;
   }
}
