/*
 * Takes a backup file handed over in an intent and asks the user to confirm restoring it. The file
 * name is read on the IO dispatcher. The extension and LocalBackupManager's state are then
 * checked. Only when both checks pass is a countdown dialog shown, and it carries the original
 * intent in a DispatchingAction.
 */
package com.lp.diary.time.lock.feature.backup

import android.content.Intent
import androidx.work.impl.model.f
import app.backup2.LocalBackupManager
import app.backup2.LocalBackupState
import app.display.ImageFileUtils
import app.teltador.DispatchingAction
import app.toast.ToastHelper
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.dialog.AppDialogs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BackupFileImportHandler(
    private val activity: BackupActivity,
    private val intent: Intent,
) {
    suspend fun run() {
        // Any failure reading the URI or its name is logged and swallowed, so this step never
        // throws out of run.
        val fileName = withContext(Dispatchers.IO) {
            try {
                val inputUri = intent.data ?: throw IllegalArgumentException("Required value was null.")
                ImageFileUtils.getFileNameFromUri(activity, inputUri)
            } catch (e: java.lang.Exception) {
                android.util.Log.e(
                    "LocalBackup",
                    "${Thread.currentThread().name}:Cannot read external backup name localizedMessage:${e.localizedMessage}"
                )
                ""
            }
        }

        // Only .mbk backup files can be restored
        if (!fileName.endsWith(".mbk", ignoreCase = true)) {
            AppDialogs.showLoadingLayer(activity, f.k(R.string.tip_invalid_file))
            return
        }

        // A restore is refused while a backup is running or still stopping, and a toast is shown
        // instead.
        val backupState = LocalBackupManager.stateLiveData.getValue() as LocalBackupState?
        if (backupState?.isRunning == true || LocalBackupManager.stopping) {
            ToastHelper.mainHandler
            ToastHelper.showInfo(f.k(R.string.tip_await_until_backup_finished), false)
            return
        }

        AppDialogs.showCountdownDialog(
            activity,
            fileName,
            DispatchingAction(activity, 8, intent),
        )
    }
}
