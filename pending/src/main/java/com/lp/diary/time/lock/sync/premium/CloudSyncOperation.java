package com.lp.diary.time.lock.sync.premium;

import Ze.a_2;

import com.bumptech.glide.d_2;

public enum CloudSyncOperation {
    BACKUP,
    RESTORE,
    AUTO_SYNC,
    MANUAL_SYNC,
    BULK_UPLOAD;

    /**
     * Computed once at class initialization from values().
     */
    private static final a_2 $ENTRIES = d_2.m(values());

    public static a_2 getEntries() {
        return $ENTRIES;
    }
}
