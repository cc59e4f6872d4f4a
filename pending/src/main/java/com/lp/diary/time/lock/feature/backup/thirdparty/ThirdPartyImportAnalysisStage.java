package com.lp.diary.time.lock.feature.backup.thirdparty;

import enums.EnumEntries;

import com.bumptech.glide.d_2;

/**
 * Declaration order sets the ordinal and the order of values() and getEntries(); inserting a stage
 * shifts later ordinals.
 */
public enum ThirdPartyImportAnalysisStage {
    COPYING,
    INSPECTING_ARCHIVE,
    EXTRACTING_FILES,
    PARSING_RECORDS,
    VALIDATING_MEDIA,
    FINALIZING;

    private static final EnumEntries $ENTRIES = d_2.m(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
