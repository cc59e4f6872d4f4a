package com.lp.diary.time.lock.feature.backup

import android.net.Uri
import app.backup2.LocalBackupManager
import app.renmedex.RenmeDexGuide
import app.toast.ToastHelper
import com.lp.diary.time.lock.feature.backup.foreground.LocalBackupKind

/**
 * BackupActivity's local backup actions (activity.backupController). Each one first passes the
 * background-run guide (RenmeDexGuide), which asks the user to let the app run in the background
 * before a long task, then runs.
 */
class LocalBackupController(private val activity: BackupActivity) {

    private val guide: RenmeDexGuide by lazy { RenmeDexGuide(target = activity) }

    /** Saves a local backup (.mbk) of all entries with their media. */
    fun startBackup() {
        runLocalBackup(LocalBackupKind.SAVE, null) {
            if (!LocalBackupManager.start(activity, LocalBackupKind.SAVE)) {
                ToastHelper.showInfo(activity.getString(2131951932), false)
            }
        }
    }

    /** Runs [onContinue] for a local task of [kind] on [uri] once the guide is passed. */
    fun runLocalBackup(kind: LocalBackupKind, uri: Uri?, onContinue: () -> Any?) {
        guide.showGuideBeforeBackup(kind, uri) { onContinue() }
    }

    /** An import of [uri]: [start] starts it once the guide is passed. */
    fun startImport(kind: LocalBackupKind, uri: Uri, start: () -> Any?) {
        runLocalBackup(kind, uri, start)
    }

    /** Runs a manual cloud sync [action] once the guide is passed. */
    fun runAfterCheck(action: () -> Any?) {
        guide.showGuideForManualSync { action() }
    }
}
