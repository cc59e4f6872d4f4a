package app.notebook

import android.util.Log
import com.lp.diary.time.lock.feature.sync.CloudSyncScheduler

/**
 * Schedules a cloud sync for the given notebook memberships when auto backup is
 * ready; a failure to schedule is only logged.
 */
internal suspend fun saveMemberships(uuids: Collection<String>) {
    try {
        if (CloudSyncScheduler.isAutoBackupReady()) {
            // The work name includes the current time, so each save gets its own name.
            val n = "diary_save_" + System.currentTimeMillis()
            CloudSyncScheduler.enqueueSyncWork(2, uuids.toTypedArray<String>(), n)
        }
    } catch (_: Exception) {
        // Only fixed text is logged; the exception itself is dropped.
        Log.e("CloudDrive", Thread.currentThread().name + ":Notebook memberships saved locally; automatic sync could not be scheduled localizedMessage:null")
    }
}
