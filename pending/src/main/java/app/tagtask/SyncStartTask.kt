package app.tagtask

import com.lp.diary.time.lock.feature.sync.CloudSyncScheduler

class SyncStartTask  () {
    fun run() {
        // A new scheduler instance is created on every call and passed in.
        CloudSyncScheduler.triggerLabelSync(CloudSyncScheduler())

    }
}
