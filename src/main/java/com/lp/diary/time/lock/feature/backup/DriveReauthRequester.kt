/*
 * Starts the interactive Google Drive authorization flow. It can be called directly or as a
 * suspend lambda, and the lambda ignores the CoroutineScope it is passed.
 */
package com.lp.diary.time.lock.feature.backup

import app.clouddrive.DriveAccountManager
import layout.PreferenceFactory

class DriveReauthRequester(
    private val activity: BackupActivity,
) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) = run()

    suspend fun run() {
        PreferenceFactory.logWithTag(
            Thread.currentThread().name,
            ":google drive need re auth 去唤起UI授权",
            "CloudDrive",
        )
        val driveAccount = DriveAccountManager.getInstance()
        // An account that is already signed in goes through startSignIn. Otherwise the Drive scope
        // is requested, and both calls are given the activity.
        if (driveAccount.hasSignedInAccount()) {
            android.util.Log.i("CloudDrive", "${Thread.currentThread().name}:requestUIntentSender - hasSignedInAccount")
            driveAccount.startSignIn(activity)
        } else {
            android.util.Log.i("CloudDrive", "${Thread.currentThread().name}:requestUIntentSender - requestDriveScopeIfNeeded")
            driveAccount.requestDriveScope(activity)
        }
    }
}
