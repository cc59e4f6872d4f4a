/*
 * Runs the per-diary part of a cloud sync. diffSyncInfoLists pairs local and cloud sync infos by
 * uuid and compares their update times into DiaryDiffData entries. syncByDiffType then either
 * downloads a cloud change (a zip package first, a folder as fallback, optionally applied under a
 * per-uuid staging lock) or exports the local diary into a temporary package and uploads it.
 * copyDiffSyncInfos builds the merged info list, taking the newer pin, favourite and comment times
 * from either side. The remaining helpers turn raw progress and byte counts into ProgressDetail
 * texts, and rebuild diaries or record metadata from downloaded packages named "D_" plus the first
 * eight uuid characters.
 */
package com.lp.diary.time.lock.feature.sync

import android.util.Log
import androidx.work.impl.model.f as StringResources
import app.diary.sync.LiveAttachments
import app.diary.sync.LocalFileHelper
import cache.DriveCacheStore
import app.cloud.ZipMimeType
import com.lp.diary.time.lock.feature.sync.CloudSyncScheduler
import com.lp.common.cloud.data.error.CloudAuthInvalidException
import com.lp.common.cloud.data.error.CloudSpaceLimitException
import com.lp.common.cloud.data.error.JianguoyunReqLimitException
import com.lp.common.cloud.data.webdav.DriveType
import com.lp.common.core.base.contract.ProgressAction
import com.lp.common.core.bean.FileType
import com.lp.diary.time.lock.application.LockTimeApplication
import com.lp.diary.time.lock.data.cloud.CloudDataError
import com.lp.diary.time.lock.data.cloud.CloudDriveManager
import com.lp.diary.time.lock.data.cloud.CloudPropertyModel
import com.lp.diary.time.lock.data.cloud.CloudSyncInfo
import com.lp.diary.time.lock.data.cloud.CloudSyncInfoList
import com.lp.diary.time.lock.data.cloud.DiaryBackupBean
import com.lp.diary.time.lock.data.cloud.DiarySyncRecord
import com.lp.diary.time.lock.database.table.Diary
import app.common2.DateTimeHelper
import app.feature.AppBridge
import app.diary.util2.DiaryUtils
import cache.search.DriveCache
import app.notebook.NotebookDeferredAction as ExportAction3
import app.common.util.ensureDirectory
import kotlinx.coroutines.runBlocking
import net.lingala.zip4j.ZipFile
import app.progress2.ProgressDetail
import app.progress2.ProgressListener
import app.diary.content.DiarySyncRepository
import app.diary.content.DiarySyncUtils
import restore.StagedFolderApplyAction
import app.data.SyncErrorRecorder as SyncResultRecords
import app.cache.AppCacheManager
import java.io.File
import java.io.InputStreamReader
import java.nio.file.Files
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.jvm.internal.Ref
import kotlin.math.ceil
import kotlin.math.roundToLong

/**
 * Cloud synchronization operator
 *
 * Responsible for performing cloud synchronization operations, including:
 * - Comparing local and cloud sync information
 * - Uploading and downloading diary files
 * - Managing sync records
 * - Cleaning up stale records
 *
 * 云端同步操作器
 *
 * 负责执行云端同步操作，包括：
 * - 比较本地和云端同步信息
 * - 上传和下载日记文件
 * - 管理同步记录
 * - 清理过期记录
 */
object CloudSyncOperator {

    /**
     * Run the transfer for one difference: cloud changes are downloaded through staging,
     * local changes are exported into a temporary body package and uploaded.
     */
    fun syncByDiffType(
        diffData: DiaryDiffData,
        progressListener: ProgressListener,
        record: DiarySyncRecord?,
        cloudSyncInfo: CloudSyncInfo?,
    ) {
        // Only the add and update types transfer a body here; deleted, trash and SAME diffs fall
        // into the empty branch and do nothing.
        when (diffData.diffType) {
            DiffType.ADDED_CLOUD,
            DiffType.UPDATED_CLOUD -> {
                // useStaging is always true on this path, so the download is applied through
                // runOrInvokeDirect under the diary's staging lock rather than written straight
                // into the diary directory.
                downloadDiary(diffData, progressListener, true, record, cloudSyncInfo)
            }

            DiffType.ADDED_LOCATION,
            DiffType.UPDATED_LOCATION -> {
                // Local-side types must carry local info; without it this throws
                // IllegalArgumentException before any export work starts.
                val localDiary = requireNotNull(diffData.localDiary)
                Log.d("exportFile", Thread.currentThread().name + ":getCacheDir")
                val cacheDir = LockTimeApplication.instance!!.cacheDir
                val zipDir = File(cacheDir, "zipDir")
                ensureDirectory(zipDir)
                // Each upload gets its own uniquely named directory under cacheDir/zipDir, so
                // exports of different diaries running at the same time do not share files.
                val bodyWorkspace = Files.createTempDirectory(zipDir.toPath(), "body-upload-").toFile()
                try {
                    // runBlocking waits for BodyPackageExportTask and passes its result as the
                    // prepared file, so uploadLocalFile skips its own export.
                    uploadLocalFile(
                        diffData, progressListener,
                        runBlocking(EmptyCoroutineContext, BodyPackageExportTask(localDiary, diffData, bodyWorkspace))
                    )
                } finally {
                    // The workspace, including the exported package, is deleted whether the upload
                    // returns or throws, so the upload must have finished reading the file by
                    // then.
                    bodyWorkspace.deleteRecursively()
                }
            }

            else -> {}
        }
    }

    /**
     * 上传本地文件到云端
     *
     * Upload local file to cloud
     *
     * @param diffData 差异数据 / Difference data
     * @param progressListener 进度更新回调 / Progress update callback
     * @param fileToUpload 可选的待上传文件，避免重复导出 / Optional prepared file to avoid re-exporting
     */
    fun uploadLocalFile(
        diffData: DiaryDiffData,
        progressListener: ProgressListener,
        fileToUpload: File?,
    ) {
        // Without local info there is nothing to upload and the method returns quietly.
        val diaryToSync = diffData.localDiary ?: return
        // Without a prepared file the export runs while holding the LiveAttachments monitor, so it
        // cannot overlap other code that synchronises on that object; the cast throws
        // ClassCastException if the action returns anything but a File.
        val fileToUpload = fileToUpload ?: synchronized(LiveAttachments) {
            ExportAction3(2, diaryToSync.uuid, true).invoke() as File
        }
        // The size is read once before the transfer and used for every progress text of this
        // upload.
        val totalBytes = fileToUpload.length()
        val progressDetail = ProgressDetail(
            ProgressAction.UPLOAD, null, null, null, formatByteSize(totalBytes)
        )
        // Only these four drive types upload; for any other drive type the when matches nothing
        // and the method returns without uploading or reporting progress.
        when (DriveCache.driveType) {
            DriveType.WEBDAV, DriveType.GOOGLEDRIVE, DriveType.ALIPAN, DriveType.BAIDUPAN -> {
                // Reports 0 first so the listener shows the package size before the first transfer
                // callback arrives.
                progressListener.onProgressDetail(0f, progressDetail)
                Log.i("CloudDrive", "${Thread.currentThread().name}:" +
                    "\u51c6\u5907\u4e0a\u4f20\u6587\u4ef6 $fileToUpload" +
                    " \u5230\u6839\u76ee\u5f55\u4e2d")
                var realProgress = 0f
                // No byte count is passed to buildProgressInfo, so transferred bytes are estimated
                // from the fraction times the size captured above.
                CloudDriveManager.uploadFile2RootFolder(fileToUpload, ZipMimeType()) { progress ->
                    realProgress = monotonicProgress(progress, realProgress)
                    progressListener.onProgressDetail(
                        realProgress,
                        buildProgressInfo(ProgressAction.UPLOAD, realProgress, totalBytes, null)
                    )
                }
            }
        }
    }

    /**
     * 验证同步记录未被修改
     *
     * Verify sync record has not been modified
     *
     * @param diffData 差异数据 / Difference data
     */
    fun verifyRecordUnchanged(diffData: DiaryDiffData) {
        // The uuid comes from the local side, else the cloud side; with neither there is nothing
        // to check.
        val uuid = diffData.localDiary?.uuid
            ?: diffData.cloudDiary?.uuid ?: return
        val latestRecord = DiarySyncRepository.getInstance().findRecord(uuid)
        // Compares the stored record's body time with the local time captured when the diff was
        // built; a local edit in between makes them differ and throws IllegalArgumentException,
        // aborting this diary. With no local info and no stored record both sides are null and the
        // check passes.
        require(latestRecord?.bodyUpdatedAt == diffData.localDiary?.lastUpdateTime) {
            "Diary changed while synchronizing; keep the new local edit pending"
        }
    }

    /** Keeps progress from moving backwards; invalid values leave the current progress unchanged. */
    fun monotonicProgress(progress: Float, current: Float): Float {
        // Example: current 0.4 and progress 0.3 gives 0.4; progress NaN gives 0.4; progress 1.7 is
        // capped to 1 and gives 1.
        val normalized = normalizeProgress(progress)
        return maxOf(current, normalized ?: current)
    }

    /**
     * Builds the "transferred / total" text from a string resource, or returns null when either
     * count is missing or the total is under 16384 bytes, so callers fall back to the plain size
     * text.
     */
    fun formatByteProgress(transferredBytes: Long?, totalBytes: Long?, progress: Float?): String? {
        if (progress != null) {
            normalizeProgress(progress)
        }
        // Example: total 20000 and transferred 0 fills the format with "0KB" and "20KB"; a total
        // of 10000 returns null.
        if (transferredBytes != null && totalBytes != null && totalBytes > 0L && totalBytes >= 16384L) {
            // Zero or negative transfers are shown as "0KB" because formatByteSize raises anything
            // below one byte to one and would print "1KB".
            val transferredText = if (transferredBytes <= 0L) "0KB" else formatByteSize(transferredBytes)
            return String.format(
                StringResources.getString(2131953711),
                transferredText, formatByteSize(totalBytes)
            )
        }
        return null
    }

    /** Builds the progress detail shown for one diary; values already in [previous] are reused. */
    fun buildDiaryProgress(
        diffData: DiaryDiffData,
        index: Int,
        total: Int,
        previous: ProgressDetail?,
    ): ProgressDetail {
        // This when covers every DiffType without an else branch, so a new DiffType also needs
        // branches here, in diffWeight and in copyDiffSyncInfos.
        val action = when (diffData.diffType) {
            DiffType.ADDED_CLOUD, DiffType.UPDATED_CLOUD, DiffType.TRASH_CLOUD -> ProgressAction.DOWNLOAD
            DiffType.ADDED_LOCATION, DiffType.UPDATED_LOCATION, DiffType.TRASH_LOCATION -> ProgressAction.UPLOAD
            DiffType.DELETED_CLOUD, DiffType.DELETED_LOCATION -> ProgressAction.CLEANUP
            DiffType.SAME -> ProgressAction.SYNC
        }
        val actionLabel = when (action) {
            ProgressAction.UPLOAD -> StringResources.getString(2131953665)
            ProgressAction.DOWNLOAD -> StringResources.getString(2131953661)
            ProgressAction.CLEANUP -> StringResources.getString(2131953658)
            ProgressAction.SYNC -> StringResources.getString(2131953663)
            else -> StringResources.getString(2131953663)
        }
        // The diary date comes from the local side when present, otherwise from the cloud side;
        // with neither, the date is left out of the texts.
        val diaryTime = diffData.localDiary?.diaryTime ?: diffData.cloudDiary?.diaryTime
        val dateText = diaryTime?.let {
            DateTimeHelper.format(it.toLong(), SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()))
        }
        // index is zero-based; the texts show it one-based, e.g. index 0 of 5 reads as 1 of 5.
        val displayIndex = index + 1
        val countText = String.format(StringResources.getString(2131953668), displayIndex, total)
        val positionText = String.format(StringResources.getString(2131953669), displayIndex, total)
        // Values already in previous win over freshly derived ones, so details fed back from
        // transfer callbacks keep their size and texts; only missing values are derived from the
        // cached package size and the item progress.
        val totalBytes = previous?.totalBytes ?: pickCachedZipSize(diffData)
        val itemProgress = previous?.itemProgress?.let { normalizeProgress(it) }
        // Example: totalBytes 2097152 and itemProgress 0.5 estimate 1048576 transferred bytes.
        val transferredBytes = previous?.transferredBytes ?: estimateTransferredBytes(totalBytes, itemProgress)
        val fileSizeText = previous?.fileSizeText ?: totalBytes?.let { formatByteSize(it) }
        val transferText = previous?.transferText
            ?: formatTransferText(action, transferredBytes, totalBytes, itemProgress)
        val byteProgressText = previous?.byteProgressText
            ?: formatByteProgress(transferredBytes, totalBytes, itemProgress)
        // The title is the action label, followed by the date when known.
        val title = listOfNotNull(actionLabel, dateText).joinToString(" ")
        val positionParts = mutableListOf(positionText)
        (transferText ?: fileSizeText)?.let { positionParts.add(it) }
        val positionLine = positionParts.joinToString(" \u00b7 ")
        val countParts = mutableListOf(countText)
        (byteProgressText ?: fileSizeText)?.let { countParts.add(it) }
        val countLine = countParts.joinToString(" \u00b7 ")
        // The summary reads title · count line, while the description reads heading · date ·
        // position line.
        val summaryParts = mutableListOf(title)
        summaryParts.add(countLine)
        val heading = String.format(StringResources.getString(2131953667), actionLabel)
        val descriptionParts = mutableListOf(heading)
        if (dateText != null) {
            descriptionParts.add(dateText)
        }
        descriptionParts.add(positionLine)
        // ProgressDetail takes positional arguments, so their order must match its constructor.
        return ProgressDetail(
            action, dateText, displayIndex, total, fileSizeText, itemProgress, transferredBytes,
            totalBytes, transferText, byteProgressText, summaryParts.joinToString(" \u00b7 "),
            descriptionParts.joinToString(" \u00b7 "), title, positionLine, heading
        )
    }

    /**
     * Builds a plain status detail: the same resource text serves as summary, description and
     * title, and every per-item field is null.
     */
    fun buildStatusState(resId: Int): ProgressDetail {
        val text = StringResources.getString(resId)
        return ProgressDetail(
            ProgressAction.SYNC, null, null, null, null, null, null, null, null, null, text, text, text
        )
    }

    fun buildProgressInfo(
        action: ProgressAction,
        progress: Float,
        totalBytes: Long?,
        transferredBytes: Long?,
    ): ProgressDetail {
        val itemProgress = normalizeProgress(progress)
        // A reported byte count is kept only when non-negative and is capped at the total.
        // Example: 5000 of 4000 becomes 4000; -1 falls back to the estimate from progress.
        val knownTransferred = if (transferredBytes != null && transferredBytes >= 0L) {
            if (totalBytes != null) {
                if (transferredBytes <= totalBytes) transferredBytes else totalBytes
            } else {
                transferredBytes
            }
        } else {
            null
        }
        // Without a usable byte count the transferred bytes are estimated from the normalised
        // progress and the total.
        val transferred = knownTransferred ?: estimateTransferredBytes(totalBytes, itemProgress)
        val fileSizeText = totalBytes?.let { formatByteSize(it) }
        val transferText = formatTransferText(action, transferred, totalBytes, itemProgress)
        val byteProgressText = formatByteProgress(transferred, totalBytes, itemProgress)
        return ProgressDetail(
            action, null, null, null, fileSizeText, itemProgress, transferred, totalBytes,
            transferText, byteProgressText
        )
    }

    /**
     * Uses the same 16384-byte threshold as formatByteProgress, choosing one format string for
     * uploads and another for every other action.
     */
    fun formatTransferText(
        action: ProgressAction,
        transferredBytes: Long?,
        totalBytes: Long?,
        progress: Float?,
    ): String? {
        if (progress != null) {
            normalizeProgress(progress)
        }
        if (transferredBytes != null && totalBytes != null && totalBytes > 0L && totalBytes >= 16384L) {
            val transferredText = if (transferredBytes <= 0L) "0KB" else formatByteSize(transferredBytes)
            val totalText = formatByteSize(totalBytes)
            // Every action other than UPLOAD, including DOWNLOAD and CLEANUP, shares the second
            // format string.
            val resId = when (action) {
                ProgressAction.UPLOAD -> 2131953714
                else -> 2131953712
            }
            return String.format(StringResources.getString(resId), transferredText, totalText)
        }
        return null
    }

    fun deleteCloudDiary(info: CloudSyncInfo) {
        // Deletes both cloud forms of a diary: the package file in the root and the folder named
        // by the full uuid.
        val content = "deleteCloudFirst CloudSyncInfo = $info"
        Log.d("CloudDrive", Thread.currentThread().name + ":" + content)
        val uuid = info.uuid
        // An empty uuid would reduce the package prefix to just "D_", so it is rejected before
        // anything is deleted.
        require(uuid.isNotEmpty()) { "Diary UUID must not be empty" }
        CloudDriveManager.deleteTargetFileInRootStartWithNameIfCacheExist("D_" + uuid.take(8))
        CloudDriveManager.deleteTargetFolderInRootIfCacheExist(info.uuid)
    }

    /**
     * 比较本地与云端同步信息，生成差异列表
     *
     * Compare local and cloud sync information and build the difference list
     */
    fun diffSyncInfoLists(
        localCloudSyncInfoListByFile: CloudSyncInfoList,
        cloudSyncInfoList: CloudSyncInfoList,
        isSaf: Boolean,
    ): ArrayList<DiaryDiffData> {
        // Builds the diff list: one entry per local info, plus entries for cloud-only infos unless
        // isSaf is set.
        val diffData = ArrayList<DiaryDiffData>()

        // Keyed by uuid; if the cloud list repeats a uuid, the later entry replaces the earlier
        // one.
        val cloudSyncInfos = cloudSyncInfoList.syncInfoList.associateBy { it.uuid }.toMutableMap()

        // 只存在于云端的记录
        val toDelClouds: MutableMap<String, CloudSyncInfo> = mutableMapOf()
        // Starts with every cloud entry; each uuid matched by a local info is removed below,
        // leaving only cloud-only entries.
        toDelClouds.putAll(cloudSyncInfos)

        localCloudSyncInfoListByFile.syncInfoList
            .forEach { localInfo ->

                // 尝试从最新云端列表中查找该记录
                val cloudInfo = cloudSyncInfos[localInfo.uuid]
                // 如果找到了云端记录
                if (cloudInfo != null) {
                    // The side with the strictly newer lastUpdateTime wins and its own status
                    // picks the type. Example: cloud 200 and deleted against local 100 gives
                    // DELETED_CLOUD; local 300 in trash against cloud 200 gives TRASH_LOCATION;
                    // equal times give SAME whatever the statuses.
                    if (cloudInfo.lastUpdateTime > localInfo.lastUpdateTime) {
                        if (cloudInfo.isDeleted()) {
                            diffData.add(DiaryDiffData(localInfo, cloudInfo, DiffType.DELETED_CLOUD))
                        } else if (cloudInfo.isTrash()) {
                            diffData.add(DiaryDiffData(localInfo, cloudInfo, DiffType.TRASH_CLOUD))
                        } else {
                            diffData.add(DiaryDiffData(localInfo, cloudInfo, DiffType.UPDATED_CLOUD))
                        }
                    } else if (cloudInfo.lastUpdateTime < localInfo.lastUpdateTime) {
                        if (localInfo.isDeleted()) {
                            diffData.add(DiaryDiffData(localInfo, cloudInfo, DiffType.DELETED_LOCATION))
                        } else if (localInfo.isTrash()) {
                            diffData.add(DiaryDiffData(localInfo, cloudInfo, DiffType.TRASH_LOCATION))
                        } else {
                            diffData.add(DiaryDiffData(localInfo, cloudInfo, DiffType.UPDATED_LOCATION))
                        }
                    } else {
                        diffData.add(DiaryDiffData(localInfo, cloudInfo, DiffType.SAME))
                    }
                    // 在云端见过，就从只存在于云端的列表里移除
                    if (toDelClouds.remove(localInfo.uuid) != null) return@forEach
                }
                // Reached for local entries with no cloud counterpart; non-deleted ones become
                // ADDED_LOCATION, while a local tombstone with nothing in the cloud produces no
                // diff.
                if (!localInfo.isDeleted()) {
                    diffData.add(DiaryDiffData(localInfo, null, DiffType.ADDED_LOCATION))
                }
            }
        // For cloud-only entries trash is checked before deleted, the reverse of the matched-entry
        // branches above; in SAF mode these entries are not listed at all.
        if (!isSaf) toDelClouds.values.forEach {
            if (it.isTrash()) {
                diffData.add(DiaryDiffData(null, it, DiffType.TRASH_CLOUD))
            } else if (it.isDeleted()) {
                diffData.add(DiaryDiffData(null, it, DiffType.DELETED_CLOUD))
            } else {
                diffData.add(DiaryDiffData(null, it, DiffType.ADDED_CLOUD))
            }
        }
        return diffData
    }

    /**
     * Download a cloud diary: first as a zip package from the root folder, otherwise as a folder.
     */
    fun downloadDiary(
        diffData: DiaryDiffData,
        progressListener: ProgressListener,
        useStaging: Boolean,
        localDiary: DiarySyncRecord?,
        cloudSyncInfo: CloudSyncInfo?,
    ) {
        // Without cloud info there is nothing to download and the method returns.
        val cloudDiary = diffData.cloudDiary ?: return
        val startMs = System.currentTimeMillis()
        val uuid = cloudDiary.uuid
        require(uuid.isNotEmpty()) { "Diary UUID must not be empty" }
        // The package is looked up by its name prefix, "D_" plus the first eight uuid characters,
        // and saved under the same name in cacheDir/zipDir.
        val localZipName = "D_" + uuid.take(8)
        DiaryUtils.log("CloudDrive", "downloadCloudFirst-->" +
                " uuid:" + cloudDiary.uuid +
                " localZipName:" + localZipName
        )
        Log.d("exportFile", Thread.currentThread().name + ":getCacheDir")
        val internalDir = LockTimeApplication.instance!!.cacheDir
        val zipDir = File(internalDir, "zipDir")
        ensureDirectory(zipDir)
        val dstZipSaveLocationFile = File(zipDir, localZipName)
        // The cached cloud size is used only for progress texts and diagnostic logging, never to
        // validate the download.
        val expectedSizeBytes = pickCachedZipSize(diffData)
        val existed = dstZipSaveLocationFile.exists()
        val oldSize = if (dstZipSaveLocationFile.exists()) dstZipSaveLocationFile.length() else null
        DiaryUtils.log("CloudDrive", "SyncDiag diaryDownload start uuid:" + cloudDiary.uuid +
                " diffType:" + diffData.diffType +
                " localZipName:" + localZipName +
                " expectedBytes:" + expectedSizeBytes +
                " dst:" + dstZipSaveLocationFile.absolutePath +
                " existed:" + existed +
                " oldSize:" + oldSize
        )
        // Any leftover package from an earlier run is removed first; the delete result is only
        // logged, and a failed delete does not stop the download.
        if (dstZipSaveLocationFile.exists()) {
            val deleted = dstZipSaveLocationFile.delete()
            DiaryUtils.log("CloudDrive", "SyncDiag diaryDownload deleteOldZip uuid:" + cloudDiary.uuid +
                    " result:" + deleted +
                    " stillExists:" + dstZipSaveLocationFile.exists()
            )
        }
        // An initial 0 progress carries the expected size so the listener can show it before data
        // arrives.
        progressListener.onProgressDetail(0f,
            ProgressDetail(
                ProgressAction.DOWNLOAD, null, null, null,
                expectedSizeBytes?.let { formatByteSize(it) }, null, null, expectedSizeBytes)
        )
        var realProgress = 0f
        val zipDownloadStartMs = System.currentTimeMillis()
        DiaryUtils.log("CloudDrive", "SyncDiag diaryDownload zipStart uuid:" + cloudDiary.uuid +
                " localZipName:" + localZipName +
                " expectedBytes:" + expectedSizeBytes
        )
        // A false result means no package was fetched and control falls through to the folder
        // download below.
        val downloadSuccess = CloudDriveManager.downloadZipFileStartWithNameFromRootFolder(
            localZipName,
            dstZipSaveLocationFile
        ) { progress ->
            realProgress = monotonicProgress(progress, realProgress)
            progressListener.onProgressDetail(
                realProgress,
                buildProgressInfo(ProgressAction.DOWNLOAD, realProgress, expectedSizeBytes, null)
            )
        }
        val zipElapsedMs = System.currentTimeMillis() - zipDownloadStartMs
        val zipExists = dstZipSaveLocationFile.exists()
        val zipSize = if (dstZipSaveLocationFile.exists()) dstZipSaveLocationFile.length() else null
        DiaryUtils.log("CloudDrive", "SyncDiag diaryDownload zipEnd uuid:" + cloudDiary.uuid +
                " success:" + downloadSuccess + " elapsedMs:" + zipElapsedMs
                        + " exists:" + zipExists
                        + " size:" + zipSize
                        + " expectedBytes:" + expectedSizeBytes
        )
        if (downloadSuccess) {
            DiaryUtils.log("CloudDrive", "downloadZipFileStartWithNameFromRootFolder-->\u4e0b\u8f7d\u7ed3\u675f\uff0c\u53bb\u89e3\u538b dstZipSaveLocationFile:$dstZipSaveLocationFile")
            val unzipStartMs = System.currentTimeMillis()
            try {
                // Unpacking and applying are done by DiarySyncAction; with staging this runs under
                // the diary's lock on the IO dispatcher, otherwise on the calling thread.
                runOrInvokeDirect(
                    diffData,
                    useStaging,
                    DiarySyncAction(
                        useStaging, cloudDiary,
                        dstZipSaveLocationFile, localDiary, cloudSyncInfo, diffData
                    ))
            } catch (e: Throwable) {
                // On a failure the timings are logged and the same Throwable is rethrown, so the
                // caller sees the original error.
                val content = "SyncDiag diaryDownload unzipEnd uuid:" + cloudDiary.uuid +
                        " elapsedMs:" + (System.currentTimeMillis() - unzipStartMs) +
                        " totalElapsedMs:" + (System.currentTimeMillis() - startMs)
                Log.d("CloudDrive", Thread.currentThread().name + ":" + content)
                throw e
            }
            DiaryUtils.log("CloudDrive", "SyncDiag diaryDownload unzipEnd uuid:" + cloudDiary.uuid +
                    " elapsedMs:" + (System.currentTimeMillis() - unzipStartMs)
                            + " totalElapsedMs:" + (System.currentTimeMillis() - startMs)
            )
            // A successful package download returns here and skips the folder fallback.
            return
        }
        DiaryUtils.log("CloudDrive", "\u4e0b\u8f7dzip\u6ca1\u627e\u5230\uff0c\u8f6c\u800c\u4e0b\u8f7d\u6587\u4ef6\u5939--\u300bdownloadAllFileFromTargetSecondary")
        val folderStartMs = System.currentTimeMillis()
        // With staging, files go into a fresh staging directory from AppCacheManager; without it
        // they are written straight into the diary's own root directory.
        val stagingDir =
            if (useStaging) AppCacheManager.createSyncStagingDir(LockTimeApplication.instance!!)
            else LocalFileHelper.getDiaryDir(cloudDiary.uuid, FileType.DIARY_ROOT)
        try {
            val folderOk = CloudDriveManager.downloadAllFileFromTargetSecondary(cloudDiary.uuid, stagingDir)
            DiaryUtils.log("CloudDrive", "SyncDiag diaryDownload folderEnd uuid:" +
                    cloudDiary.uuid +
                    " success:" + folderOk
                + " elapsedMs:" + (System.currentTimeMillis() - folderStartMs))
            // Reaching here means the package download already failed, so a failed folder download
            // ends this diary with an Exception.
            if (!folderOk) {
                throw Exception("ZIP and folder download failed for " + cloudDiary.uuid)
            }
            val applyDownloadedFolder = DiaryDbUpdater(cloudDiary, diffData, 0)
            // With staging, the downloaded folder is applied through StagedFolderApplyAction under
            // the per-uuid lock; without it the updater runs on the diary directory immediately.
            if (useStaging) {
                runOrInvokeDirect(
                    diffData,
                    true,
                    StagedFolderApplyAction(
                        cloudDiary, stagingDir, applyDownloadedFolder,
                        localDiary, cloudSyncInfo, diffData
                    ))
            } else {
                applyDownloadedFolder.invoke(stagingDir)
            }
        } catch (e: Throwable) {
            // The staging directory is removed on failure before rethrowing and again after
            // success below; without staging the diary directory is kept.
            if (useStaging) AppCacheManager.deleteStagingDir(stagingDir)
            throw e
        }
        if (useStaging) AppCacheManager.deleteStagingDir(stagingDir)
    }

    /**
     * Example: 0 shows as "1KB"; 1500 as "2KB" because kilobytes round up; 1048576 as "1.0MB";
     * 1610612736 as "1.5GB"; Locale.US keeps the decimal point a dot.
     */
    fun formatByteSize(bytes: Long): String {
        // Sizes under one byte are treated as one byte, so this never returns "0KB".
        val size = if (bytes < 1L) 1L else bytes
        if (size < 1048576L) {
            val kiloBytes = ceil(size / 1024.0).toLong()
            return (if (kiloBytes >= 1L) kiloBytes else 1L).toString() + "KB"
        }
        if (size < 1073741824L) {
            return String.format(Locale.US, "%.1fMB", size.toDouble() / 1048576L)
        }
        return String.format(Locale.US, "%.1fGB", size.toDouble() / 1073741824L)
    }

    /**
     * Build the sync info list to publish from the differences, taking the newer pin, favorite
     * and comment times from either side.
     */
    fun copyDiffSyncInfos(diffItems: ArrayList<DiaryDiffData>): ArrayList<CloudSyncInfo> {
        // First pass: each diff adds the info of the side whose body wins for its type; a diff
        // lacking that side adds nothing.
        val syncInfos = ArrayList<CloudSyncInfo>()
        for (diffData in diffItems) {
            val cloudDiary = diffData.cloudDiary
            val localDiary = diffData.localDiary
            when (diffData.diffType) {
                DiffType.ADDED_CLOUD -> if (cloudDiary != null) {
                    val content = "DiffType.ADDED_CLOUD CloudSyncInfo:$cloudDiary"
                    Log.d("clouderror", Thread.currentThread().name + ":" + content)
                    syncInfos.add(cloudDiary.copy())
                }

                DiffType.UPDATED_CLOUD,
                DiffType.DELETED_CLOUD,
                DiffType.TRASH_CLOUD -> if (cloudDiary != null) {
                    syncInfos.add(cloudDiary.copy())
                }

                DiffType.ADDED_LOCATION,
                DiffType.UPDATED_LOCATION,
                DiffType.DELETED_LOCATION,
                DiffType.TRASH_LOCATION,
                DiffType.SAME -> if (localDiary != null) {
                    syncInfos.add(localDiary.copy())
                }
            }
        }
        // Keeps the first info per uuid; the second pass writes its metadata only into these
        // entries.
        val firstByUuid = LinkedHashMap<String, CloudSyncInfo>()
        for (info in syncInfos) {
            if (!firstByUuid.containsKey(info.uuid)) {
                firstByUuid[info.uuid] = info
            }
        }
        for (diffData in diffItems) {
            val localDiary = diffData.localDiary
            val cloudDiary = diffData.cloudDiary
            // Cloud metadata wins only when strictly newer or when there is no local side; ties
            // keep local. Example: cloud metaUpdateTime 300 against local 200 copies the cloud
            // pinTime.
            val metaSource =
                if (localDiary == null || cloudDiary != null && cloudDiary.metaUpdateTime > localDiary.metaUpdateTime) {
                    cloudDiary
                } else {
                    localDiary
                }
            if (metaSource != null) {
                val target = firstByUuid[metaSource.uuid]
                if (target != null) {
                    target.pinTime = metaSource.pinTime
                    target.metaUpdateTime = metaSource.metaUpdateTime
                }
            }
            // Favourite time and its update time follow the same rule: cloud only when strictly
            // newer or when local is missing.
            val favoriteSource =
                if (localDiary == null || cloudDiary != null && cloudDiary.favoriteUpdateTime > localDiary.favoriteUpdateTime) {
                    cloudDiary
                } else {
                    localDiary
                }
            if (favoriteSource != null) {
                val target = firstByUuid[favoriteSource.uuid]
                if (target != null) {
                    target.favoriteTime = favoriteSource.favoriteTime
                    target.favoriteUpdateTime = favoriteSource.favoriteUpdateTime
                }
            }
            // Written the other way round but the same rule: local wins on ties, and only
            // commentUpdateTime is copied.
            val commentSource =
                if (localDiary != null && (cloudDiary == null || cloudDiary.commentUpdateTime <= localDiary.commentUpdateTime)) {
                    localDiary
                } else {
                    cloudDiary
                }
            if (commentSource != null) {
                val target = firstByUuid[commentSource.uuid]
                if (target != null) {
                    target.commentUpdateTime = commentSource.commentUpdateTime
                }
            }
        }
        // Returns the first-pass list, whose entries were updated in place through firstByUuid.
        return syncInfos
    }

    /** Size of the cloud body package taken from the drive cache, when it is at least 512 bytes. */
    fun pickCachedZipSize(diffData: DiaryDiffData): Long? {
        // Only the cloud side has a cached package listing, so a diff without cloud info has no
        // size.
        val cloudDiary = diffData.cloudDiary ?: return null
        val driveType = DriveCache.driveType
        val uuid = cloudDiary.uuid
        require(uuid.isNotEmpty()) { "Diary UUID must not be empty" }
        val zipName = "D_" + uuid.take(8)
        // Reads the current drive type's cached root listing; names must start with the prefix
        // case-sensitively, folders are skipped, and a missing cache gives no candidates.
        val candidates = DriveCacheStore.of(driveType).rootCache?.filesByName
            ?.filterKeys { it.startsWith(zipName, false) }
            ?.values
            ?.flatMap { items -> items.mapNotNull { item -> item.toFileItem().takeIf { !it.isFolder } } }
            ?: emptyList()
        // Newest modified time first, then the larger file, so the first candidate is taken as the
        // latest package.
        val selected = candidates.sortedWith(ZipCandidateComparator(3)).firstOrNull()
        // At most ten candidates are written to the diagnostic log.
        val candidatesText = candidates.take(10).joinToString(" | ", transform = CandidateDescriber(12))
        DiaryUtils.log("CloudDrive", "SyncDiag diaryDownload sizeCacheCandidates uuid:" + cloudDiary.uuid +
                " driveType:" + driveType +
                " zipName:" + zipName +
                " count:" + candidates.size +
                " candidates:" + candidatesText
        )
        DiaryUtils.log("CloudDrive", "SyncDiag diaryDownload sizeCache uuid:" + cloudDiary.uuid +
                " zipName:" + zipName +
                " selectedName:" + selected?.name +
                " selectedBytes:" + selected?.size +
                " modifiedTime:" + selected?.modifiedTime
        )
        if (selected != null) {
            val size = selected.size
            // A size missing or under 512 bytes counts as unknown and returns null, so progress
            // then shows no total.
            if (size != null && size >= 512L) {
                return size
            }
        }
        return null
    }

    /**
     * Body transfers weigh 10, deletions 1 and SAME 0; needsSyncAction treats any weight above 0
     * as work.
     */
    fun diffWeight(diffData: DiaryDiffData): Int {
        return when (diffData.diffType) {
            DiffType.ADDED_CLOUD,
            DiffType.UPDATED_CLOUD,
            DiffType.ADDED_LOCATION,
            DiffType.UPDATED_LOCATION,
            DiffType.TRASH_LOCATION,
            DiffType.TRASH_CLOUD -> 10

            DiffType.DELETED_CLOUD,
            DiffType.DELETED_LOCATION -> 1

            DiffType.SAME -> 0
        }
    }

    fun estimateTransferredBytes(totalBytes: Long?, progress: Float?): Long? {
        if (totalBytes != null && progress != null) {
            // Example: totalBytes 1000 and progress 0.3333 round to 333; the result is kept within
            // 0 and the total.
            return (progress * totalBytes.toFloat()).roundToLong().coerceIn(0L, totalBytes)
        }
        return null
    }

    /**
     * Save a diary from a downloaded diary folder into the local database.
     * Without a property model the strict mode fails, otherwise a default model is used.
     */
    fun restoreDiaryFromDir(
        uuid: String,
        lastUpdateTime: Long,
        status: Int,
        createTime: Long,
        targetDiaryDir: File,
        strictMode: Boolean = false,
        pinTime: Long,
        metaUpdateTime: Long,
        favoriteTime: Long = 0L,
        favoriteUpdateTime: Long = 0L,
    ) {
        // Saves a diary from a downloaded folder; the property model decides its fields, the
        // backup or local row supplies its content.
        val database = AppBridge.getDatabase()
        val diaryDao = database.diaryDao()
        // The backup bean may be null, in which case both the property JSON and the content are
        // taken from elsewhere.
        val backupBean = LocalFileHelper.readBackupBean(targetDiaryDir)
        val propertyJson = backupBean?.property
        var localDiary: Diary? = null
        // Model sources in order: the backup's property JSON, then the existing local row, then a
        // default built from createTime unless strictMode is set; any exception on the way is
        // wrapped as CloudDiaryPropertyJsonParserException.
        val propertyModel = try {
            if (!propertyJson.isNullOrEmpty()) {
                CloudPropertyModel.generateModelByJson(propertyJson)
            } else {
                // localDiary is only read on this path, so with property JSON present the content
                // fallback below has no local row to use.
                localDiary = diaryDao.getByUuid(uuid).firstOrNull()
                localDiary?.let { CloudPropertyModel.generateModelByDiary(it) }
                    ?: if (!strictMode) {
                        val content = "\ud83d\udcd4 [\u515c\u5e95\u6a21\u5f0f] \u672c\u5730\u6570\u636e\u5e93\u4e5f\u65e0\u6b64\u65e5\u8bb0\uff0c\u751f\u6210\u9ed8\u8ba4\u5c5e\u6027\u6a21\u578b\uff0cUUID: " + uuid
                        Log.i("CloudDrive", Thread.currentThread().name + ":" + content)
                        CloudPropertyModel.generateDefaultModel(createTime)
                    } else {
                        val content = "\u26a0\ufe0f [\u4e25\u683c\u6a21\u5f0f] \u672c\u5730\u6570\u636e\u5e93\u4e5f\u65e0\u6b64\u65e5\u8bb0\uff0c\u4e0d\u751f\u6210\u9ed8\u8ba4\u6a21\u578b\uff0c\u8fd4\u56denull\uff0cUUID: " + uuid
                        Log.w("CloudDrive", Thread.currentThread().name + ":" + content)
                        null
                    }
            }
        } catch (e: Exception) {
            throw CloudDataError.CloudDiaryPropertyJsonParserException(e)
        }
        // No model: strict mode throws, lenient mode returns without writing anything to the
        // database.
        if (propertyModel == null) {
            if (strictMode) {
                val message = "Cannot get property model: propertyJson is empty and local database has no such diary, UUID: " + uuid
                val content = "\u274c [\u4e25\u683c\u6a21\u5f0f] " + message
                Log.e("CloudDrive", Thread.currentThread().name + ":" + content + " localizedMessage:null")
                throw CloudDataError.CloudDiaryPropertyJsonParserException(Exception(message))
            }
            val content = "\u26a0\ufe0f [\u515c\u5e95\u6a21\u5f0f] Cannot get property model, silent return, UUID: " + uuid
            Log.w("CloudDrive", Thread.currentThread().name + ":" + content)
            return
        }
        // The content holder is passed into the transaction so it sees which content was found;
        // backup content wins, then the local row's rich content, else it stays null.
        val content = Ref.ObjectRef<String?>()
        val backupContent = backupBean?.content
        if (backupContent != null) {
            content.element = backupContent
        } else if (localDiary != null) {
            content.element = localDiary.richContent
        }
        // The metadata time becomes the latest of the body, metadata and favourite times. Example:
        // 100, 80 and 120 give 120.
        val restoredDiary = propertyModel.generaneteDiary(uuid, lastUpdateTime, status, content.element).copy(
            pinTime = pinTime,
            metaUpdateTime = SyncTimes.resolveMetaTime(lastUpdateTime, metaUpdateTime, favoriteUpdateTime, 0L),
            favoriteTime = favoriteTime,
        )
        // The transaction re-reads the row by uuid itself, so the insert-or-update choice is made
        // inside the transaction.
        database.runInTransaction(SaveRestoredDiaryTransaction(diaryDao, uuid, restoredDiary, content, 14))
    }

    /** Runs [action] directly, or inside a staged apply for the cloud diary when [useStaging] is set. */
    fun runOrInvokeDirect(diffData: DiaryDiffData, useStaging: Boolean, action: () -> Any?) {
        // Without staging the action runs on the calling thread with no lock.
        if (!useStaging) {
            action.invoke()
            return
        }
        // The lock is keyed by the cloud diary's uuid, so staging requires a cloud side and throws
        // IllegalArgumentException without one.
        val cloudDiary = requireNotNull(diffData.cloudDiary)
        val uuid = cloudDiary.uuid
        // runBlocking holds the calling thread until the lock is taken and the action has finished
        // on IO.
        runBlocking(block = StagedDiaryApplyTask(uuid, diffData, action))
    }

    /**
     * Reads the cloud body package of a diary and rebuilds the metadata id lists of its sync record.
     */
    fun readLegacyMetadata(diary: DiarySyncRecord): DiarySyncRecord {
        // Rebuilds only the five id lists of a sync record from the diary's cloud package, working
        // in a temporary directory under zipDir.
        Log.d("exportFile", Thread.currentThread().name + ":getCacheDir")
        val zipDir = File(LockTimeApplication.instance!!.cacheDir, "zipDir")
        ensureDirectory(zipDir)
        // A uniquely named work directory, removed in the finally block whether this returns or
        // throws.
        val workDir = Files.createTempDirectory(zipDir.toPath(), "legacy-metadata-").toFile()
        return try {
            val zipFile = workDir.resolve("body.zip")
            val id = diary.id
            // The record's id serves as the uuid for the package name and the folder fallback.
            require(id.isNotEmpty()) { "Diary UUID must not be empty" }
            val localZipName = "D_" + id.take(8)
            // Progress is ignored here; the empty callback discards every update.
            val downloaded = CloudDriveManager.downloadZipFileStartWithNameFromRootFolder(
                localZipName,
                zipFile
            ) { }
            val localModel = if (downloaded) {
                val archive = ZipFile(zipFile, null)
                // The body entry may sit at the archive root or inside a folder named by the id;
                // if neither exists requireNotNull throws IllegalArgumentException.
                val entry = archive.getFileHeader("DiaryContent") ?: archive.getFileHeader("${diary.id}/DiaryContent")
                requireNotNull(entry)
                val bodyJson = archive.getInputStream(entry).use { input ->
                    InputStreamReader(input, Charsets.UTF_8).readText()
                }
                DiaryBackupBean.generateLocalModelByJson(bodyJson)
            } else {
                // Folder fallback: a failed folder download throws IllegalStateException.
                check(CloudDriveManager.downloadAllFileFromTargetSecondary(diary.id, workDir))
                LocalFileHelper.readBackupBean(workDir)
            }
            val model = requireNotNull(localModel)
            // The property JSON must parse to a model, otherwise this throws
            // IllegalArgumentException.
            val propertyModel = requireNotNull(CloudPropertyModel.generateModelByJson(model.property))
            val restored = propertyModel.generaneteDiary(
                diary.id,
                diary.bodyUpdatedAt,
                diary.metadata.status,
                model.content,
            )
            // Returns a copy whose five id lists are replaced from the rebuilt diary's id strings;
            // every other field comes from the input record.
            diary.copy(metadata = diary.metadata.copy(
                weatherIds = DiarySyncUtils.splitIds(restored.weatherIds),
                moodIds = DiarySyncUtils.splitIds(restored.moodIds),
                tagIds = DiarySyncUtils.splitIds(restored.labIds),
                notebookIds = DiarySyncUtils.splitIds(restored.noteBookIds),
                placeIds = DiarySyncUtils.splitIds(restored.placeIds),
            ))
        } finally {
            workDir.deleteRecursively()
        }
    }

    fun needsSyncAction(diffData: DiaryDiffData): Boolean {
        // A cloud tombstone with no local diary leaves nothing local to remove, so it needs no
        // action.
        val cloudTombstoneWithoutLocal = diffData.diffType == DiffType.DELETED_CLOUD &&
                diffData.localDiary == null && diffData.cloudDiary?.isDeleted() == true
        // Example: SAME has weight 0 and needs nothing; DELETED_LOCATION has weight 1 and does.
        return !cloudTombstoneWithoutLocal && diffWeight(diffData) > 0
    }

    /** Returns the progress limited to 1, or null for NaN, infinite or negative values. */
    fun normalizeProgress(progress: Float): Float? {
        // Example: -0.1 and NaN give null, 1.2 gives 1, 0.5 stays 0.5.
        if (!progress.isNaN() && !progress.isInfinite() && !(progress < 0f)) {
            return if (progress > 1f) 1f else progress
        }
        return null
    }

}

/** The app's string [resId], in the application's resources. */
private fun StringResources.getString(resId: Int): String = k(resId)

/** The failures recorded during the sync, one per diary. */
private val SyncResultRecords.failures: List<SyncErrorBean> get() = pendingItems

private fun SyncResultRecords.recordError(error: Exception, diff: DiaryDiffData) = record(error, diff)

private val SyncErrorBean.reviewDirection: ReviewSyncDirection? get() = reviewSyncDirection

/** The stored sync record of a diary (its metadata), or null. */
private fun DiarySyncRepository.findRecord(uuid: String): DiarySyncRecord? = metadataOf(uuid)

/** The "transferred / total" text, the detail's compact transfer text. */
private val ProgressDetail.byteProgressText: String? get() = compactTransferText

/** pickCachedZipSize: a cached cloud file's size in bytes. */
private val app.cloud.CloudFileItem.size: Long? get() = sizeBytes

/**
 * pickCachedZipSize (tag 3): orders the cached body-package candidates newest first (modified time),
 * then the larger one first, so the first candidate is the latest upload.
 */
private class ZipCandidateComparator(private val tag: Int) : Comparator<app.cloud.CloudFileItem> {
    override fun compare(a: app.cloud.CloudFileItem, b: app.cloud.CloudFileItem): Int {
        // Any tag other than 3 throws IllegalStateException on the first comparison.
        check(tag == 3) { "ZipCandidateComparator: no tag $tag" }
        // Arguments are passed as b then a to sort in descending order, so missing times, which
        // compareValues ranks lowest, come last. Example: times 200 and 100 put 200 first; equal
        // times with sizes 900 and 600 put 900 first.
        val byTime = compareValues(b.modifiedTime, a.modifiedTime)
        return if (byTime != 0) byTime else compareValues(b.sizeBytes, a.sizeBytes)
    }
}

/** pickCachedZipSize (tag 12): one candidate in the diagnostic log, as name:bytes:modifiedTime. */
private class CandidateDescriber(private val tag: Int) : (app.cloud.CloudFileItem) -> CharSequence {
    override fun invoke(item: app.cloud.CloudFileItem): CharSequence {
        // Any tag other than 12 throws IllegalStateException as soon as the first candidate is
        // described.
        check(tag == 12) { "CandidateDescriber: no tag $tag" }
        return item.name + ":" + item.sizeBytes + ":" + item.modifiedTime
    }
}

/** Download without staging: the diary's own root directory, created when missing. */
private fun LocalFileHelper.getDiaryDir(uuid: String, type: FileType): File = getOrCreateDirectory(uuid, type)

/** Sync timestamps of a restored diary. */
private object SyncTimes {
    /** The metadata time is the latest of the body, metadata and favourite times (never below [floor]). */
    fun resolveMetaTime(lastUpdateTime: Long, metaUpdateTime: Long, favoriteUpdateTime: Long, floor: Long): Long =
        maxOf(maxOf(lastUpdateTime, metaUpdateTime), maxOf(favoriteUpdateTime, floor))
}

/**
 * restoreDiaryFromDir (tag 14): saves the restored diary by uuid in one transaction. An existing
 * row keeps its id (and its rich content when the backup brought none); otherwise a row is added.
 */
private class SaveRestoredDiaryTransaction(
    private val diaryDao: app.bridge2.DiaryDao,
    private val uuid: String,
    private val restoredDiary: Diary,
    private val content: Ref.ObjectRef<String?>,
    private val tag: Int,
) : Runnable {
    override fun run() {
        // Any tag other than 14 throws IllegalStateException inside the transaction, so nothing is
        // written.
        check(tag == 14) { "SaveRestoredDiaryTransaction: no tag $tag" }
        // Looking the row up inside the transaction means the check and the write act on the same
        // database state.
        val existing = diaryDao.getByUuid(uuid).firstOrNull()
        if (existing == null) {
            diaryDao.insertDiary(restoredDiary)
        } else {
            // The update keeps the row's id, and when no content was found the row keeps its
            // existing rich content.
            diaryDao.update(restoredDiary.copy(id = existing.id, richContent = content.element ?: existing.richContent))
        }
    }
}

/**
 * runOrInvokeDirect: applies a staged download for one diary. Staged applies of the same diary
 * never overlap (one lock per uuid); [action] runs on IO.
 */
private class StagedDiaryApplyTask(
    private val uuid: String,
    private val diffData: DiaryDiffData,
    private val action: () -> Any?,
) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) {
        // Kotlin's getOrPut on a ConcurrentMap stores through putIfAbsent, so two callers racing
        // for the same uuid end up with the same Mutex.
        val lock = stagedApplyLocks.getOrPut(uuid) { kotlinx.coroutines.sync.Mutex() }
        // A kotlinx Mutex is not reentrant, so the action must not start another staged apply for
        // the same uuid or it will suspend forever.
        lock.lock()
        try {
            // The action runs on the IO dispatcher while the lock is held; the thread blocked in
            // runBlocking waits for it to finish.
            kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) { action.invoke() }
        } finally {
            // Unlocking in finally keeps a failing action from leaving the uuid locked for later
            // applies.
            lock.unlock()
        }
    }

    companion object {
        /**
         * One map shared by every task in the process, holding one Mutex for each uuid that has
         * been applied.
         */
        val stagedApplyLocks = java.util.concurrent.ConcurrentHashMap<String, kotlinx.coroutines.sync.Mutex>()
    }
}
