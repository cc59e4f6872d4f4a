/*
 * Runs a local backup import for a chosen Uri when invoked, picking a file or directory import by
 * mode.
 */
package com.lp.diary.time.lock.feature.backup;

import android.net.Uri;

import app.backup2.LocalBackupManager;
import com.lp.diary.time.lock.feature.backup.foreground.LocalBackupKind;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import app.toast.ToastHelper;

public final class LocalBackupImportAction implements Function0 {
    public final int mode;
    public final BackupActivity activity;
    public final Uri uri;

    public LocalBackupImportAction(BackupActivity backupActivity, Uri uri, int mode) {
        this.mode = mode;
        this.activity = backupActivity;
        this.uri = uri;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        BackupActivity activity = this.activity;
        Uri uri = this.uri;
        // Mode 0 imports a single file and shows an info toast if LocalBackupManager refuses to
        // start; any other mode imports a directory and ignores the start result. The Uri must be
        // non-null, since toString is called on it.
        switch (this.mode) {
            case 0:
                if (!LocalBackupManager.INSTANCE.start(activity, LocalBackupKind.IMPORT_FILE, uri.toString(), null)) {
                    ToastHelper.showInfo(androidx.work.impl.model.f.k(2131951932), false);
                }
                return unit;
            default:
                LocalBackupManager.INSTANCE.start(activity, LocalBackupKind.IMPORT_DIRECTORY, uri.toString(), null);
                return unit;
        }
    }
}
