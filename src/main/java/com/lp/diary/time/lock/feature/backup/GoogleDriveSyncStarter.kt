/*
 * Switches cloud sync to Google Drive, then either starts syncing or asks for authorization. The
 * page's sync callback is registered before the drive change, and the login and auth check runs on
 * the IO dispatcher. When that check passes, sync starts along with its dialog. Otherwise an
 * option dialog explains that full access is needed, with one handler for each of its two buttons.
 */
package com.lp.diary.time.lock.feature.backup

import androidx.work.impl.model.f
import app.dialog.DialogActionHandler
import app.dialog2.SingletonFactory
import com.lp.common.cloud.data.webdav.DriveType
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.data.cloud.CloudDriveManager
import com.lp.diary.time.lock.feature.dialog.AppDialogs

class GoogleDriveSyncStarter(
    private val page: GoogleDriveSyncLauncher,
) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) = run()

    suspend fun run() {
        CloudDriveManager.setupListener(page.syncCallback)
        CloudDriveManager.change2NewDrive(DriveType.GOOGLEDRIVE)

        val hasTokenAndAuthed = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
            CloudDriveManager.hadLoginAndAuthAsync(page.activity)
        }

        // A false result covers both a missing login and missing authorization, and either one
        // leads to the option dialog.
        if (hasTokenAndAuthed) {
            android.util.Log.i("CloudDrive", "${Thread.currentThread().name}:已经授权登录过，直接开始同步")
            GoogleDriveSyncLauncher.startSyncAndShowDialog(page)
        } else {
            AppDialogs.showOptionDialog(
                page.activity,
                R.drawable.ic_announcement_fill,
                f.k(R.string.authorize_full_access),
                f.k(R.string.google_native_auth_tips),
                false,
                DialogActionHandler(
                    7,
                    CloudSyncAction(page, 2),
                ),
                DialogActionHandler(
                    8,
                    SingletonFactory(25),
                ),
            )
        }
    }
}
