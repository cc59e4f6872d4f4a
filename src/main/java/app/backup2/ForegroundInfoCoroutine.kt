/*
 * Builds the foreground notification info from the worker's current request, or else from the
 * manager's stored state.
 */
package app.backup2

import android.content.pm.ServiceInfo
import androidx.work.ForegroundInfo
import app.notifications.LocalBackupNotification
import com.lp.diary.time.lock.feature.backup.foreground.LocalBackupWorker

internal suspend fun foregroundInfoCoroutine(worker: LocalBackupWorker): ForegroundInfo {
    // Throws if neither the request nor the stored state is set.
    val state = requireNotNull(worker.request ?: LocalBackupManager.stateLiveData.value as LocalBackupState?)
    return ForegroundInfo(
        10002,
        LocalBackupNotification.build(worker.applicationContext, state),
        ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
    )
}
