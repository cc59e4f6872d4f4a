/*
 * Suspend wrapper reporting whether DriveAccountManager has the drive scope.
 */
package com.lp.diary.time.lock.feature.home

import app.clouddrive.DriveAccountManager

class SyncReadyCheck(private val checker: DriveAccountManager) {
    suspend fun check(): Boolean {
        return checker.hasDriveScope()
    }
}
