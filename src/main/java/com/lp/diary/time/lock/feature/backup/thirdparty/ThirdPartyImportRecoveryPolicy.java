package com.lp.diary.time.lock.feature.backup.thirdparty;

import kotlin.enums.EnumEntries;

public final class ThirdPartyImportRecoveryPolicy {
    /**
     * Declaration order fixes each constant's ordinal; inserting one shifts later ordinals.
     */
    public enum Action {
        DISCARD_STAGING,
        PUBLISH_STAGING,
        BLOCK;

        private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

        public static EnumEntries getEntries() {
            return $ENTRIES;
        }
    }
}
