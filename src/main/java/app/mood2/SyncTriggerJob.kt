package app.mood2

import com.lp.diary.time.lock.feature.sync.CloudSyncScheduler

class SyncTriggerJob {
    suspend fun run() {
        // Asks the scheduler for one extra sync.
        CloudSyncScheduler.triggerExtraSync()
    }
}
