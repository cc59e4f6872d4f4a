/*
 * Lists the kinds of local backup job; the import action passes IMPORT_FILE or IMPORT_DIRECTORY to
 * LocalBackupManager.start.
 */
package com.lp.diary.time.lock.feature.backup.foreground;

import kotlin.enums.EnumEntries;


public enum LocalBackupKind {
    EXPORT,
    IMPORT_FILE,
    IMPORT_DIRECTORY,
    SAVE;

    private static final EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
