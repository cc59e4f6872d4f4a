package com.lp.diary.time.lock.feature.backup.foreground;

import enums.EnumEntries;

import com.bumptech.glide.d_2;

/**
 * Status values of a local backup task.
 */
public enum LocalBackupStatus {
    RUNNING,
    SUCCESS,
    FAILED,
    CANCELLED,
    INTERRUPTED;

    private static final EnumEntries entries = d_2.m(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
