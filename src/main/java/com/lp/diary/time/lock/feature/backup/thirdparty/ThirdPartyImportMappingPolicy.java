package com.lp.diary.time.lock.feature.backup.thirdparty;

import kotlin.enums.EnumEntries;

public final class ThirdPartyImportMappingPolicy {
    /**
     * Same three names as the first constants of ThirdPartyImportCommitError.
     */
    public enum BlockReason {
        PREMIUM_REQUIRED,
        MOOD_LIMIT,
        TAG_LIMIT;

        private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

        public static EnumEntries getEntries() {
            return $ENTRIES;
        }
    }
}
