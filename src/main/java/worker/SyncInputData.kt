package worker

import androidx.work.Data
import com.lp.common.cloud.data.webdav.DriveType
import com.lp.diary.time.lock.feature.sync.WorkParams

/** Builds the input of one SyncWorker run, under the keys SyncWorker reads. */
object SyncInputData {
    fun create(type: Int, extraIds: Array<String>, taskId: String, driveType: DriveType): Data =
        Data.Builder()
            .putInt("syncType", type)
            .putStringArray(WorkParams.DOWNLOAD_PATHS, extraIds)
            .putString("oberverId", taskId)
            .putInt("syncDriveType", driveType.typeIndex)
            .build()
}
