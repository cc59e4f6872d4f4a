/*
 * Wraps one call asking CloudSyncScheduler to start label syncing.
 */
package app.tagtask

import com.lp.diary.time.lock.feature.sync.CloudSyncScheduler

class SyncStartLambda  () {
    fun run() {
        CloudSyncScheduler.triggerLabelSync()

    }
}
