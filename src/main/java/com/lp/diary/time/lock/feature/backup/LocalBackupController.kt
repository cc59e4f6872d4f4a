package com.lp.diary.time.lock.feature.backup

import android.content.Intent
import android.net.Uri
import app.backup2.LocalBackupState
import app.backup2.LocalBackupManager
import app.renmedex.RenmeDexGuide
import app.toast.ToastHelper
import com.lp.diary.time.lock.feature.backup.foreground.LocalBackupKind
import com.lp.diary.time.lock.feature.backup.foreground.LocalBackupStatus

/**
 * BackupActivity's local backup actions (activity.backupController). Each one first passes the
 * background-run guide (RenmeDexGuide), which asks the user to let the app run in the background
 * before a long task, then runs.
 */
class LocalBackupController(private val activity: BackupActivity) {

    private val guide: RenmeDexGuide by lazy { RenmeDexGuide(target = activity) }

    /** The folder picked for a SAVE whose backup file is still being generated (EXPORT). */
    private var pendingSaveFolder: Uri? = null

    /**
     * Saves a local backup (.mbk) of all entries with their media into a folder the user picks.
     * The folder comes back to BackupActivity.onActivityResult (request 103), then [saveBackupTo].
     */
    fun startBackup() {
        runLocalBackup(LocalBackupKind.SAVE, null) {
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE).addFlags(
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                    Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
            )
            activity.startActivityForResult(intent, 103)
        }
    }

    /**
     * SAVE copies the generated backup file into [folder]. Without one, the backup file is
     * generated first (EXPORT), and [onStateChanged] starts the SAVE when it is ready.
     */
    fun saveBackupTo(folder: Uri) {
        val generated = LocalBackupManager.getGeneratedFile(activity)
        if (generated != null) {
            startSave(generated.path, folder)
            return
        }
        pendingSaveFolder = folder
        if (!LocalBackupManager.start(activity, LocalBackupKind.EXPORT)) {
            pendingSaveFolder = null
            ToastHelper.showInfo(activity.getString(2131951932), false)
        }
    }

    /**
     * Sees every local backup state: when the EXPORT made for a pending SAVE has ended, the SAVE
     * starts with its file. Returns true when the state was taken over here.
     */
    fun onStateChanged(state: LocalBackupState?): Boolean {
        val folder = pendingSaveFolder ?: return false
        if (state == null || state.kind != LocalBackupKind.EXPORT || state.isRunning) return false
        pendingSaveFolder = null
        val path = state.filePath
        if (state.status != LocalBackupStatus.SUCCESS || path == null) return false
        startSave(path, folder)
        return true
    }

    private fun startSave(path: String, folder: Uri) {
        if (!LocalBackupManager.start(activity, LocalBackupKind.SAVE, path, folder)) {
            ToastHelper.showInfo(activity.getString(2131951932), false)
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
