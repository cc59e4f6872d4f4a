/*
 * Lists the premium features, each with its own fixed type index, and also maps an index to one of
 * two cloud drive types.
 */
package com.lp.diary.time.lock.feature.list;

import kotlin.enums.EnumEntries;
import com.lp.common.cloud.data.webdav.DriveType;

public final class PremiumConfig {
    public enum FeatureType {
        MORE_PHOTO(0),
        MORE_TAG_LABEL(1),
        MOOD_ANALYSE(2),
        TEXT_EDITOR(3),
        AUTO_BACKUP(4),
        MORE_VIDEO(5),
        MORE_SOUND(6);

        /**
         * Built once from values() when the enum class initializes, so getEntries returns the same
         * list on every call.
         */
        private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
        /**
         * Comes from the constructor argument, so it currently matches the declaration order 0 to
         * 6 but stays put if the constants are reordered.
         */
        private final int typeIndex;

        FeatureType(int typeIndex) {
            this.typeIndex = typeIndex;
        }

        /**
         * Ignores the receiving constant and matches index against drive type indexes; only WEBDAV or
         * GOOGLEDRIVE can come back, and any other index gives null.
         */
        public final DriveType getFeatureTypeByIndex(int index) {
            // WEBDAV is tested first, so if both drive types ever shared an index, WEBDAV would be
            // returned.
            DriveType driveType = DriveType.WEBDAV;
            if (index == driveType.getTypeIndex()) {
                return driveType;
            }
            DriveType driveType2 = DriveType.GOOGLEDRIVE;
            if (index == driveType2.getTypeIndex()) {
                return driveType2;
            }
            return null;
        }

        public final int getTypeIndex() {
            return this.typeIndex;
        }

        public static EnumEntries getEntries() {
            return $ENTRIES;
        }
    }
}
