/*
 * Reports whether the Drive account manager singleton already holds the Drive scope.
 */
package com.lp.diary.time.lock.feature.backup

import app.clouddrive.DriveAccountManager

class DriveAuthStateReader(
    private val activity: BackupActivity,
) {
    suspend fun run(): Boolean {
        val driveAccount = DriveAccountManager.getInstance()
        return driveAccount.hasDriveScope()
    }
}
