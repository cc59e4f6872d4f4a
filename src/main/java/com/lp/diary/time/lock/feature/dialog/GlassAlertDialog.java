package com.lp.diary.time.lock.feature.dialog;

import kotlin.enums.EnumEntries;

public final class GlassAlertDialog {
    /**
     * getEntries returns one list built from values() when the class loads.
     */
    public enum Layout {
        Standard,
        Prompt;

        private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

        public static EnumEntries getEntries() {
            return $ENTRIES;
        }
    }
}
