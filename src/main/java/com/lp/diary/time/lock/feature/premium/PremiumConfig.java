package com.lp.diary.time.lock.feature.premium;

import com.lp.common.cloud.data.webdav.DriveType;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public final class PremiumConfig {
    /**
     * Each typeIndex is given explicitly, 0 to 6, so it stays fixed even if constants are reordered.
     */
    public enum FeatureType {
        MORE_PHOTO(0),
        MORE_TAG_LABEL(1),
        MOOD_ANALYSE(2),
        TEXT_EDITOR(3),
        AUTO_BACKUP(4),
        MORE_VIDEO(5),
        MORE_SOUND(6);

        private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
        private final int typeIndex;

        public static EnumEntries getEntries() {
            return $ENTRIES;
        }

        private FeatureType(int typeIndex) {
            this.typeIndex = typeIndex;
        }

        public final int getTypeIndex() {
            return this.typeIndex;
        }

        /**
         * Compares against DriveType indexes, WEBDAV checked first; any other index yields null.
         */
        public final DriveType getFeatureTypeByIndex(int typeIndex) {
            DriveType valueOf;
            if (typeIndex == DriveType.WEBDAV.getTypeIndex()) {
                valueOf = DriveType.WEBDAV;
            } else if (typeIndex == DriveType.GOOGLEDRIVE.getTypeIndex()) {
                valueOf = DriveType.GOOGLEDRIVE;
            } else {
                valueOf = null;
            }
            return valueOf;
        }
    }
}
