package com.lp.diary.time.lock.feature.editor.hint;

import kotlin.enums.EnumEntries;

public final class DiaryEditorHintGuide {
    /**
     * getEntries returns one list built from values() when the class loads.
     */
    public enum Step {
        DATE,
        METADATA,
        STYLES;

        private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

        public static EnumEntries getEntries() {
            return $ENTRIES;
        }
    }
}
