package restore

import app.diary.sync.BackupRestorer
import com.lp.diary.time.lock.data.cloud.CloudSyncInfo
import com.lp.diary.time.lock.data.cloud.DiarySyncRecord
import com.lp.diary.time.lock.feature.sync.DiaryDiffData
import java.io.File

/**
 * Applies a diary that CloudSyncOperator.downloadDiary fetched file by file into a staging folder
 * (the fallback when no ZIP package was found), the folder counterpart of DiarySyncAction's
 * archive path: BackupRestorer checks the staged files, copies them into the diary's folder and
 * runs [updater] (the database save) on it, guarded by the local diary's last update time. The
 * caller removes the staging folder afterwards.
 */
class StagedFolderApplyAction(
    private val cloudInfo: CloudSyncInfo,
    private val stagingDir: File,
    private val updater: (File) -> Unit,
    private val syncRecord: DiarySyncRecord?,
    siblingInfo: CloudSyncInfo?,
    private val context: DiaryDiffData,
) : () -> Any? {
    override fun invoke(): Any? {
        // Null when no local copy exists. The restorer receives it as a guard.
        val localGuard = context.localDiary?.lastUpdateTime
        BackupRestorer.downloadDiary(cloudInfo.uuid, stagingDir, cloudInfo.lastUpdateTime, updater, syncRecord, localGuard)
        return Unit
    }
}
