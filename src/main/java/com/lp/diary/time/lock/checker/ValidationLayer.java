/*
 * Eight validation layers in declared order, with BASIC_CHECK first and DEVICE_BINDING last;
 * getEntries returns one cached EnumEntries built from values() when the class loads.
 */
package com.lp.diary.time.lock.checker;

import kotlin.enums.EnumEntries;


public enum ValidationLayer {
   BASIC_CHECK,
   PERMISSION_CHECK,
   LICENSE_VALIDITY,
   SUBSCRIPTION_STATUS,
   TIME_CONSTRAINTS,
   CRYPTOGRAPHIC_VALIDATION,
   SERVER_VERIFICATION,
   DEVICE_BINDING;

   private static final EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

   public static EnumEntries getEntries() {
      return ENTRIES;
   }
}
