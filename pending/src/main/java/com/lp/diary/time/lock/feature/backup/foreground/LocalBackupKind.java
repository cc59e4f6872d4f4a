package com.lp.diary.time.lock.feature.backup.foreground;

import enums.EnumEntries;

import com.bumptech.glide.d_2;

/**
 * Kind of local backup task passed to LocalBackupManager.startTask.
 */
public enum LocalBackupKind {
    EXPORT,
    IMPORT_FILE,
    IMPORT_DIRECTORY,
    SAVE;

    private static final EnumEntries entries = d_2.m(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
