/*
 * Declares the Profile enum of three surface kinds, exposing its constants through a Kotlin-style
 * entries list.
 */
package com.lp.diary.time.lock.utils;

import kotlin.enums.EnumEntries;

public final class GlassEdgeSurface {
    public enum Profile {
        DIALOG,
        SOLID_CARD,
        COMPACT_BUTTON;

        /**
         * Computed once at class initialization from values().
         */
        private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

        /**
         * Same list every call, in declaration order.
         */
        public static EnumEntries getEntries() {
            return $ENTRIES;
        }
    }
}
