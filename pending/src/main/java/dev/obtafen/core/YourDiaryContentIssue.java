package dev.obtafen.core;

import Ze.a_2;

import com.bumptech.glide.d_2;

public enum YourDiaryContentIssue {
    /**
     * Names are lower-case; name() and valueOf() use exactly these spellings, so renaming changes
     * their strings.
     */
    sourceNotLoaded, sourceTooLarge, invalidBackup, invalidProperty, missingContent, invalidIdentity,
    loadFailed, parserFailed, malformedHTML, structureLimit, outputLimit,
    invalidMedia, unsupportedElement, flattenedList, flattenedTable, duplicateTitle, summaryUsed;

    private static final a_2 $ENTRIES = d_2.m(values());

    public static a_2 getEntries() {
        return $ENTRIES;
    }
}
