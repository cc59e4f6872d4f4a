/*
 * Refreshes the backup screen's account section from the Drive sign-in state, which is read on the
 * IO dispatcher. When signed in, it shows the account email or name and the disconnect label.
 * Otherwise it shows the connect label and hides the signed-in views.
 */
package com.lp.diary.time.lock.feature.backup

import com.lp.diary.time.lock.R
import app.clouddrive.DriveAccountManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.settings.AppSettingsUtils
import app.util5.AppUtils

internal suspend fun BackupActivity.backupAccountContinuation() {
        val isSignedIn = withContext(Dispatchers.IO) { DriveAuthStateReader(this@backupAccountContinuation).run() }
        if (isSignedIn) {
            // Prefers the manager's cached account and falls back to the last signed-in account
            // saved in settings.
            val account = DriveAccountManager.getInstance().lastAccount ?: AppSettingsUtils.getLastSignedInAccount(this)
            val email = when {
                // The display name is used when the email is null or empty; if that is empty too,
                // both email views are hidden below.
                account?.email.isNullOrEmpty() -> account?.displayName
                else -> account!!.email
            }
            if (email.isNullOrEmpty()) {
                AppUtils.setGone(binder.accountEmailText)
                AppUtils.setGone(binder.accountEmailLabel)
            } else {
                AppUtils.setVisible(binder.accountEmailLabel)
                binder.accountEmailText.text = email
                AppUtils.setVisible(binder.accountEmailText)
            }
            binder.driveConnectText.text = androidx.work.impl.model.f.k(R.string.google_drive_disconnect)
            AppUtils.setVisible(binder.signedInOptions)
        } else {
            binder.driveConnectText.setText(R.string.google_drive_connect)
            AppUtils.setGone(binder.signedInOptions)
            AppUtils.setGone(binder.accountEmailText)
            AppUtils.setGone(binder.accountEmailLabel)
        }
}
