package com.lp.diary.time.lock.feature.picker;

import kotlin.enums.EnumEntries;

public final class MediaPickerHelper {
    /**
     * Which picker to open: images and videos together, or audio alone.
     */
    public enum PickerType {
        IMAGE_VIDEO,
        AUDIO;

        private static final EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

        public static EnumEntries getEntries() {
            return ENTRIES;
        }
    }
}
