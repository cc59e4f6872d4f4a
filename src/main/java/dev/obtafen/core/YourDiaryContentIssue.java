/*
 * Enum of seventeen issue codes declared in lower camel case, so name() yields strings such as
 * sourceTooLarge directly; getEntries lists them in declaration order.
 */
package dev.obtafen.core;

import kotlin.enums.EnumEntries;


public enum YourDiaryContentIssue {
    sourceNotLoaded, sourceTooLarge, invalidBackup, invalidProperty, missingContent, invalidIdentity,
    loadFailed, parserFailed, malformedHTML, structureLimit, outputLimit,
    invalidMedia, unsupportedElement, flattenedList, flattenedTable, duplicateTitle, summaryUsed;

    private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
