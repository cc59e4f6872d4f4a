package app.mood2

import com.lp.diary.time.lock.feature.sync.CloudSyncScheduler

class SyncTriggerJob {
    suspend fun run() {
        // Each call builds a new scheduler and asks it for one extra sync.
        CloudSyncScheduler.triggerExtraSync(CloudSyncScheduler())
    }
}
