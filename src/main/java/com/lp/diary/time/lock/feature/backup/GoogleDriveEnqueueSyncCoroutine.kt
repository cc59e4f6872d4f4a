/*
 * As a coroutine body, passes a code-1 CloudSyncAction to backupController.runAfterCheck and
 * ignores the scope argument.
 */
package com.lp.diary.time.lock.feature.backup

import kotlinx.coroutines.CoroutineScope

class GoogleDriveEnqueueSyncCoroutine(val observer: GoogleDriveSyncLauncher) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val activity = observer.activity
        val action = CloudSyncAction(observer, 1)
        activity.backupController.runAfterCheck(action)
    }
}
