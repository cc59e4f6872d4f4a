/*
 * Lists six analysis stages in declaration order from COPYING to FINALIZING; getEntries returns
 * them as a Kotlin EnumEntries list built once from values().
 */
package com.lp.diary.time.lock.feature.backup.thirdparty;

import kotlin.enums.EnumEntries;


public enum ThirdPartyImportAnalysisStage {
    COPYING,
    INSPECTING_ARCHIVE,
    EXTRACTING_FILES,
    PARSING_RECORDS,
    VALIDATING_MEDIA,
    FINALIZING;

    private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
