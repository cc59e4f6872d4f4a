package com.lp.diary.time.lock.feature.global;

import kotlin.enums.EnumEntries;

/** The card font size setting: its levels. */
public final class CardFontSizeConfig {

    /**
     * Each level carries an explicit index, so reordering the constants changes ordinal() but not
     * getIndex().
     */
    public enum FontSizeLevel {
        SMALL(0),
        MEDIUM(1),
        LARGE(2);

        private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

        private final int index;

        FontSizeLevel(int index) {
            this.index = index;
        }

        public final int getIndex() {
            return this.index;
        }

        public static EnumEntries getEntries() {
            return $ENTRIES;
        }
    }
}
