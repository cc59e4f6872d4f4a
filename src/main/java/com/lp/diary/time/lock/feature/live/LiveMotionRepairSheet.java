package com.lp.diary.time.lock.feature.live;

import kotlin.enums.EnumEntries;

public final class LiveMotionRepairSheet {
    /**
     * Actions the repair sheet can offer. The entries field is a static final, so it is set once when
     * the class initializes.
     */
    public enum Action {
        PICK_VIDEO,
        USE_STILL,
        USE_REMAINING_STILLS;

        private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

        public static EnumEntries getEntries() {
            return $ENTRIES;
        }
    }

    /**
     * The two failure kinds the repair sheet distinguishes. Entries are cached once in a static final
     * field.
     */
    public enum Failure {
        MISMATCH,
        UNREADABLE;

        private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

        public static EnumEntries getEntries() {
            return $ENTRIES;
        }
    }
}
