/*
 * Starts label sync through CloudSyncScheduler each time run is called.
 */
package app.tagtask

import com.lp.diary.time.lock.feature.sync.CloudSyncScheduler

class SyncStartTask  () {
    fun run() {
        CloudSyncScheduler.triggerLabelSync()

    }
}
