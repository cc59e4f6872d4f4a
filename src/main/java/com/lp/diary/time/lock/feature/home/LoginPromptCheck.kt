/*
 * Checks on the IO dispatcher whether DriveAccountManager reports the drive scope. Back on the
 * caller's context, it shows a layer dialog asking the user to log in when it does not.
 */
package com.lp.diary.time.lock.feature.home

import androidx.appcompat.app.AppCompatActivity
import androidx.work.impl.model.f
import app.clouddrive.DriveAccountManager
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.dialog.AppDialogs
import com.lp.diary.time.lock.feature.dialog.DialogActionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoginPromptCheck(private val activity: AppCompatActivity) {
    suspend fun run() {
        val checker = DriveAccountManager.getInstance()
        val isReady = withContext(Dispatchers.IO) {
            SyncReadyCheck(checker).check()
        }
        // Nothing is shown when the scope is present.
        if (!isReady) {
            AppDialogs.showLayerDialog(
                activity,
                f.k(R.string.sync_need_login),
                null,
                DialogActionHandler(12),
                12
            )
        }
    }
}
