/*
 * Builds, once at class load, an int table indexed by LocalBackupKind ordinal.
 */
package com.lp.diary.time.lock.feature.backup;

import com.lp.diary.time.lock.feature.backup.foreground.LocalBackupKind;

/**
 * Switch table for {@link LocalBackupKind}.
 */
public abstract class LocalBackupKindMap {
    public static final int[] $SwitchMap$com$lp$diary$time$lock$feature$backup$foreground$LocalBackupKind;

    static {
        // EXPORT, IMPORT_FILE and IMPORT_DIRECTORY get 1, 2 and 3, and other constants stay 0. A
        // missing constant's NoSuchFieldError is caught and leaves its slot 0.
        int[] table = new int[LocalBackupKind.values().length];
        try {
            table[LocalBackupKind.EXPORT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            table[LocalBackupKind.IMPORT_FILE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            table[LocalBackupKind.IMPORT_DIRECTORY.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$lp$diary$time$lock$feature$backup$foreground$LocalBackupKind = table;
    }
}
