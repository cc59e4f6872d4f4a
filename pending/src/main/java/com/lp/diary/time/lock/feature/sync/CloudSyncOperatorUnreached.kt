package com.lp.diary.time.lock.feature.sync

import android.util.Log
import androidx.work.impl.model.f as StringResources
import app.diary.sync.LiveAttachments
import app.diary.sync.LocalFileHelper
import backup.ScaledProgressListener
import cache.DriveCacheStore
import app.cloud.ZipMimeType
import com.google.android.gms.internal.auth.SyncTimes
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
import listener.TrackedProgressListener
import net.lingala.zip4j.ZipFile
import app.progress2.ProgressDetail
import app.progress2.ProgressListener
import app.diary.content.DiarySyncRepository
import app.diary.content.DiarySyncUtils
import restore.StagedFolderApplyAction
import app.data.SyncErrorRecorder as SyncResultRecords
import app.cache.AppCacheManager
import tracker.ProgressTracker
import transaction.SaveRestoredDiaryTransaction
import java.io.File
import java.io.InputStreamReader
import java.nio.file.Files
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.jvm.internal.Ref
import kotlin.math.ceil
import kotlin.math.roundToLong

// Members of CloudSyncOperator that nothing calls (no call site in src/main/java, stubs/ or
// pending/, only each other): deleteCloudLeftovers, persistSyncInfoList, processDiffItems,
// runFullSync, startSync, syncSingleDiff. Moved here verbatim; they name classes that exist nowhere
// (ProgressTracker, TrackedProgressListener, ScaledProgressListener, PendingIndexSync,
// DiaryItemProgressListener, DeletedDiaryReviewCleanup, …). Stays in pending.

private object CloudSyncOperatorUnreached {
    /**
     * Once the tombstone of a locally deleted diary is published, remove its body package and
     * its comment package from the cloud.
     */
    fun deleteCloudLeftovers(
        needClearPendingClearCloudSyncInfoList: List<CloudSyncInfo>,
        resultModelIfAllIsOk: CloudSyncInfoList,
    ) {
        needClearPendingClearCloudSyncInfoList.forEach { needClearData ->
            val hadNewerTombstone = resultModelIfAllIsOk.syncInfoList.any {
                it.uuid == needClearData.uuid && it.isDeleted()
            }
            // Packages are removed only when the merged result marks this uuid as deleted.
            // Otherwise this entry is skipped and nothing is deleted for it.
            if (!hadNewerTombstone) return@forEach
            // Each cleanup has its own try, so a failed body delete still lets the comment cleanup
            // and the remaining entries run. Failures are only logged.
            try {
                deleteCloudDiary(needClearData)
            } catch (e: Exception) {
                Log.e(
                    "CloudDrive",
                    Thread.currentThread().name + ":" +
                        "\u5893\u7891\u5df2\u53d1\u5e03\uff0c\u6e05\u7406\u4e91\u7aef\u65e5\u8bb0\u5305\u5931\u8d25 uuid:" +
                        needClearData.uuid + " localizedMessage:" + e.localizedMessage)
            }
            try {
                runBlocking(block = CloudReviewPackageCleanup(needClearData.uuid))
            } catch (e: Exception) {
                Log.e(
                    "CloudDrive",
                    Thread.currentThread().name + ":" +
                        "\u5893\u7891\u5df2\u53d1\u5e03\uff0c\u6e05\u7406\u4e91\u7aef\u8bc4\u8bba\u5305\u5931\u8d25 uuid:" +
                        needClearData.uuid + " localizedMessage:" + e.localizedMessage)
            }
        }
    }

    /**
     * 保存同步信息列表
     *
     * Repairs the result list for diaries that failed to sync, then writes it and uploads it
     * as the new sync info list.
     */
    fun persistSyncInfoList(
        resultModelIfAllIsOk: CloudSyncInfoList,
        cloudSyncInfoList: CloudSyncInfoList,
        syncResultRecords: SyncResultRecords,
        indexStore: CloudIndexSession,
    ) {
        // minVersion is raised to at least 10 and never lowered.
        resultModelIfAllIsOk.minVersion = maxOf(resultModelIfAllIsOk.minVersion, 10)
        if (syncResultRecords.failures.isNotEmpty()) {
            val needRemoveList = ArrayList<CloudSyncInfo>()
            for (failure in syncResultRecords.failures) {
                val uuid = failure.uuid
                // When the comment sync failed, the published comment time falls back to the
                // cloud's, or 0 when the cloud has no entry, and nothing else changes.
                if (failure.reviewDirection != null) {
                    val localInfo = resultModelIfAllIsOk.syncInfoList.firstOrNull { it.uuid == uuid }
                    if (localInfo != null) {
                        val cloudInfo = cloudSyncInfoList.syncInfoList.firstOrNull { it.uuid == uuid }
                        localInfo.commentUpdateTime = cloudInfo?.commentUpdateTime ?: 0L
                    }
                    continue
                }
                // A local failure restores the cloud's entry. When the cloud had none, the entry
                // is dropped so nothing unsynced is published.
                if (failure.isLocalError) {
                    val localInfo = resultModelIfAllIsOk.syncInfoList.firstOrNull { it.uuid == uuid }
                    if (localInfo != null) {
                        val cloudInfo = cloudSyncInfoList.syncInfoList.firstOrNull { it.uuid == uuid }
                        if (cloudInfo != null) {
                            val content = "\uff01\uff01\uff01\uff01 \u628a\u6700\u7ec8\u8981\u4f20\u7ed9\u4e91\u7aef\u7684\u8bb0\u5f55\u8fd8\u539f\u6210\u4e91\u7aef\u539f\u6709\u7684 $cloudInfo"
                            Log.d("CloudDrive", Thread.currentThread().name + ":" + content)
                            localInfo.updateBy(cloudInfo)
                        } else {
                            needRemoveList.add(localInfo)
                        }
                    }
                    continue
                }
                // Cloud-side failures keep the merged entry as it is.
                val content = "\uff01\uff01\uff01\uff01 \u4e91\u7aef\u9519\u8bef\u7684\u8bdd\uff0c\u4e00\u822c\u53d1\u751f\u5728\u4e91\u7aef\u6570\u636e\u6bd4\u8f83\u65b0\u7684\u60c5\u51b5\u4e0b\uff0c\u4f46\u65e2\u7136\u4ed6\u662f\u9519\u8bef\u7684\uff0c\u5c31\u6682\u65f6\u4e0d\u8981\u5904\u7406\u7684 $failure"
                Log.d("CloudDrive", Thread.currentThread().name + ":" + content)
            }
            resultModelIfAllIsOk.syncInfoList.removeAll(needRemoveList)
            val summary = "\uff01\uff01\uff01\uff01 \u6709\u9519\u8bef\u7684\u540c\u6b65 needRemoveList:" + needRemoveList.size +
                " \u6761\uff0cresultModelIfAllIsOk:" + resultModelIfAllIsOk.syncInfoList.size + " \u6761"
            Log.i("CloudDrive", Thread.currentThread().name + ":" + summary)
            val json = resultModelIfAllIsOk.generateLocalModelJsonBySelf()
            val content = "\uff01\uff01\uff01\uff01 saveSyncInfoList2LocalCache json:$json"
            Log.i("CloudDrive", Thread.currentThread().name + ":" + content)
            Log.d("exportFile", Thread.currentThread().name + ":getCacheDir")
            val cacheDir = LockTimeApplication.instance!!.cacheDir
            indexStore.upload(
                LocalFileHelper.writeToDir(cacheDir, json, "SyncInfoList"),
                CloudIndexParser.syncInfoList.b as String
            )
            return
        }
        // Without failures, a null JSON is replaced by an empty model's JSON before upload.
        val json = resultModelIfAllIsOk.generateLocalModelJsonBySelf()
        val syncInfoListFile = LocalFileHelper.writeToCache(
            json ?: CloudSyncInfoList.generateLocalModelJson(),
            "SyncInfoList"
        )
        val content = "\uff01\uff01\uff01\uff01 \u6ca1\u6709\u9519\u8bef\u7684\u540c\u6b65 syncInfoListFile $syncInfoListFile"
        Log.d("CloudDrive", Thread.currentThread().name + ":" + content)
        indexStore.upload(syncInfoListFile, CloudIndexParser.syncInfoList.b as String)
    }

    /**
     * 处理所有同步差异项
     *
     * Process all sync difference items
     *
     * @param diffItems 差异数据列表 / List of different data
     * @return 评论更新时间与待清理的云端记录 / Comment update times and pending cloud deletes
     */
    fun processDiffItems(
        diffItems: ArrayList<DiaryDiffData>,
        syncResultRecords: SyncResultRecords,
        progressListener: ProgressListener,
    ): DiaryRefreshResult {
        val refreshAfterCloudSyncMap = LinkedHashMap<String, Long>()
        val recoveredDeletions = LinkedHashMap<String, CloudSyncInfo>()
        if (diffItems.size > 0) {
            Log.i("CloudDrive", "${Thread.currentThread().name}:refreshCloudAndLocal")
            // Example: two uploads, one delete and one SAME give total weight 21. Each upload
            // moves the bar by 10/21 ≈ 0.476, the delete by 1/21 ≈ 0.048, and SAME by 0.
            val totalWeight = diffItems.sumOf { diffWeight(it) }
            val totalDiaries = diffItems.count { needsSyncAction(it) }
            val completedWeight = Ref.FloatRef()
            var completedDiaries = 0
            for (diffData in diffItems) {
                val diaryWeight = diffWeight(diffData)
                val affectsProgress = needsSyncAction(diffData)
                val diaryProgress =
                    if (totalWeight > 0) diaryWeight.toFloat() / totalWeight else 0f
                val itemProgress = Ref.FloatRef()
                try {
                    val syncResult = syncSingleDiff(
                        diffData,
                        DiaryItemProgressListener(
                            affectsProgress, itemProgress, diaryProgress, completedWeight,
                            progressListener, diffData, completedDiaries, totalDiaries
                        ))
                    if (syncResult != null) {
                        refreshAfterCloudSyncMap[syncResult.uuid] = syncResult.commentUpdateTime
                    }
                    if (diffData.diffType == DiffType.DELETED_LOCATION) {
                        diffData.localDiary?.let { recoveredDeletions[it.uuid] = it }
                    }
                } catch (error: Exception) {
                    // A DiaryReviewSyncException is unwrapped only to classify the error.
                    // Request-limit, auth and space errors abort the whole run and are rethrown
                    // unwrapped.
                    val realError = (error as? DiaryReviewSyncException)?.originalError ?: error

                    //如果jianguoyun触发了请求上限 那么就抛出异常，结束整个同步流程
                    if (JianguoyunReqLimitException.isReqLimit(realError)) {
                        Log.e(
                            "CloudDrive",
                            "${Thread.currentThread().name}:\u5df2\u7ecf\u8fbe\u5230\u575a\u679c\u4e9130\u5206\u949f\u5185\u53ef\u8bf7\u6c42\u4e0a\u9650\uff0c\u5df2\u4e0d\u53ef\u7ee7\u7eed\uff0c\u629b\u51fa\u5f02\u5e38\uff0c\u800c\u4e0d\u662f\u7ee7\u7eed\u540c\u6b65 localizedMessage:null")
                        throw realError
                    }
                    if (realError is CloudAuthInvalidException) {
                        Log.e(
                            "CloudDrive",
                            "${Thread.currentThread().name}:\u4e91\u76d8\u6388\u6743\u5df2\u5931\u6548\uff0c\u629b\u51fa\u5f02\u5e38\uff0c\u505c\u6b62\u540c\u6b65 localizedMessage:null")
                        throw realError
                    }
                    if (realError is CloudSpaceLimitException) {
                        Log.e(
                            "CloudDrive",
                            "${Thread.currentThread().name}:\u4e91\u76d8\u5b58\u50a8\u7a7a\u95f4\u5df2\u8d85\u9650\uff0c\u629b\u51fa\u5f02\u5e38\uff0c\u505c\u6b62\u540c\u6b65 localizedMessage:null")
                        throw realError
                    }

                    // Any other failure is logged and recorded with the exception as caught, not
                    // the unwrapped one, and the loop moves on to the next diary.
                    val message = error.message
                    val errorStack = error.stackTraceToString()
                    val localizedMessage = error.localizedMessage
                    val content = "\u5f53\u524d\u65e5\u8bb0\u540c\u6b65\u9519\u8bef  diary:$diffData" +
                        " error:$message" +
                        " errorStack:$errorStack" +
                        " localizedMessage:$localizedMessage"
                    Log.e("CloudDrive", Thread.currentThread().name + ":" + content + " localizedMessage:null")

                    // 统一的错误处理
                    syncResultRecords.recordError(error, diffData)
                }
                // Progress advances even when this diary failed, so a failed item still counts as
                // done. The sum can exceed 1 by float rounding, which is why the value is capped.
                val progress = completedWeight.element + diaryProgress
                completedWeight.element = progress
                // Only items that need an action report progress and raise the one-based counter
                // shown to the user.
                if (affectsProgress) {
                    progressListener.onProgressDetail(
                        if (progress > 1f) 1f else progress,
                        buildDiaryProgress(diffData, completedDiaries, totalDiaries, null)
                    )
                    completedDiaries += 1
                }
            }
            // When every item has weight 0 no progress event was sent, so the bar is set straight
            // to 1.
            if (totalWeight == 0) {
                progressListener.setProgress(1f)
            }
        } else {
            progressListener.setProgress(1f)
        }
        return DiaryRefreshResult(refreshAfterCloudSyncMap, recoveredDeletions.values.toList())
    }

    /**
     * 执行完整同步流程
     *
     * Execute complete sync process
     *
     * @param oldCloudModelInfoListModel 旧的云端同步信息 / Old cloud sync information
     * @param progressListener 进度更新回调 / Progress update callback
     */
    fun runFullSync(
        oldCloudModelInfoListModel: CloudSyncInfoList,
        progressListener: ProgressListener,
        syncResultRecords: SyncResultRecords,
        indexStore: CloudIndexSession,
    ) {
        val stageProgress = ProgressTracker(0)
        // The three stages take 3%, 94% and 3% of the bar. Diff processing owns the middle stage.
        stageProgress.setWeights(listOf(0.03f, 0.94f, 0.03f))
        stageProgress.setStageProgress(1f, 0)
        progressListener.onProgressDetail(stageProgress.overallProgress(), buildStatusState(2131953709))
        Log.i("CloudDrive", "${Thread.currentThread().name}:" +
                "\u5217\u8868\u4fe1\u606f\u540c\u6b65\u5b8c\u4e86\uff0c\u63a5\u4e0b\u6765\u4f1a\u6839\u636e\u540c\u6b65\u4fe1\u606f\u540c\u6b65\u6240\u6709\u7684\u6587\u4ef6\u5939\u4ee5\u53ca\u6587\u4ef6\uff0c\u5e76\u6839\u636e\u672c\u5730\u548c\u4e91\u7aef\u7684\u5dee\u5f02\u4fe1\u606f\u91cd\u65b0\u751f\u6210\u4e00\u4e2a\u65b0\u7684\u540c\u6b65\u4fe1\u606f\u6587\u4ef6model")
        val diaryToSyncCloudProgress = ScaledProgressListener(stageProgress, progressListener)
        val diffProgress = ProgressTracker(0)
        // Within the middle stage, computing differences takes 3% and processing takes 97%.
        diffProgress.setWeights(listOf(0.03f, 0.97f))
        val diffItems = diffSyncInfoLists(CloudSyncInfoList.generateLocalModelByDB(), oldCloudModelInfoListModel, false)
        diffProgress.setStageProgress(1f, 0)
        diaryToSyncCloudProgress.onProgressDetail(diffProgress.overallProgress(), buildStatusState(2131953704))
        val refreshResult = processDiffItems(
            diffItems, syncResultRecords,
            TrackedProgressListener(15, diffProgress, diaryToSyncCloudProgress, false)
        )
        val syncInfoListAfterCloudSync = copyDiffSyncInfos(diffItems)

        //且把每条日记对应评论列表的最新时间放在对应同步信息里，
        // 同步到云端的vo的comment_update_time的是当前设备的评论修改时间，
        // 而不是云端的
        val cloudSyncInfoModel = CloudSyncInfoList(syncInfoListAfterCloudSync)
        val successfulCommentTimes = refreshResult.successfulCommentTimes
        // A diary whose comment sync succeeded publishes this device's comment time instead of the
        // merged one.
        for (info in cloudSyncInfoModel.syncInfoList) {
            val updateTime = successfulCommentTimes[info.uuid]
            if (updateTime != null) {
                info.commentUpdateTime = updateTime
            }
        }
        diaryToSyncCloudProgress.onProgressDetail(diffProgress.overallProgress(), buildStatusState(2131953707))
        CloudSyncScheduler.applyRecords(cloudSyncInfoModel, syncResultRecords)

        val pendingCloudDeletes = refreshResult.pendingCloudDeletes
        stageProgress.setStageProgress(1f, 1)
        progressListener.onProgressDetail(stageProgress.overallProgress(), buildStatusState(2131953708))
        progressListener.onProgressDetail(stageProgress.overallProgress(), buildStatusState(2131953709))

        // The merged list is published only after processing and applyRecords, so entries already
        // reflect the per-diary failures.
        persistSyncInfoList(cloudSyncInfoModel, oldCloudModelInfoListModel, syncResultRecords, indexStore)

        // This runs only after persistSyncInfoList has returned, so the uploaded list already
        // carries the tombstone before the body and comment packages are removed. If persisting
        // throws, no cloud package is deleted.
        deleteCloudLeftovers(pendingCloudDeletes, cloudSyncInfoModel)

        stageProgress.setStageProgress(1f, 2)
        progressListener.onProgressDetail(stageProgress.overallProgress(), buildStatusState(2131953709))
    }

    /**
     * Start one synchronization run; a pending index update is resumed first.
     */
    fun startSync(
        progressListener: ProgressListener,
        syncResultRecords: SyncResultRecords,
        indexStore: CloudIndexSession,
    ) {
        // A pending index update is resumed instead of a full sync; both never run in the same
        // call.
        if (indexStore.pendingIndexUpdate != null) {
            PendingIndexSync.resume(null, syncResultRecords, progressListener, indexStore)
            return
        }
        val savedIndex = indexStore.read(CloudIndexParser.syncInfoList).value as CloudSyncInfoList?
        // With no saved index, the cloud list is empty and every non-deleted local diary becomes
        // ADDED_LOCATION.
        runFullSync(savedIndex ?: CloudSyncInfoList(), progressListener, syncResultRecords, indexStore)
    }

    /**
     * 根据差异类型执行同步操作，并在需要时同步该日记的评论
     *
     * Execute sync operation based on diff type, then sync the diary's comments when needed
     */
    fun syncSingleDiff(
        diffData: DiaryDiffData,
        progressListener: DiaryItemProgressListener,
    ): DiaryReviewSyncResult? {
        val diffType = diffData.diffType
        val cloudInfo = diffData.cloudDiary
        val localInfo = diffData.localDiary
        when (diffType) {
            DiffType.ADDED_CLOUD,
            DiffType.UPDATED_CLOUD -> {
                Log.d("clouderror", Thread.currentThread().name + ":downloadCloudFirst")
                downloadDiary(diffData, progressListener, false, null, null)
            }

            DiffType.ADDED_LOCATION,
            DiffType.UPDATED_LOCATION -> uploadLocalFile(diffData, progressListener, null)

            DiffType.TRASH_LOCATION -> uploadLocalFile(diffData, progressListener, null)

            DiffType.TRASH_CLOUD -> downloadDiary(diffData, progressListener, false, null, null)

            // A cloud deletion marks the local row with status 3 and the cloud's time, then
            // removes local files and comments.
            DiffType.DELETED_CLOUD -> if (cloudInfo != null) {
                val diaryDao = AppBridge.getDatabase().diaryDao()
                diaryDao.updateStatusByUuid(3, cloudInfo.lastUpdateTime, cloudInfo.uuid)
                LocalFileHelper.deleteDiaryFiles(cloudInfo.uuid)
                runBlocking(block = DeletedDiaryReviewCleanup(cloudInfo.uuid))
            }

            DiffType.DELETED_LOCATION -> if (localInfo != null) {
                LocalFileHelper.deleteDiaryFiles(localInfo.uuid)
                runBlocking(block = LocalDeletedReviewSync(localInfo.uuid))
            }

            // Both sides match but the diary is deleted, so any body and comment packages still in
            // the cloud are removed.
            DiffType.SAME -> if (localInfo != null && localInfo.isDeleted()) {
                deleteCloudDiary(localInfo)
                runBlocking(block = DeletedDiaryReviewCleanup(localInfo.uuid))
            }
        }
        // Deletions return null, so no comment time is recorded for them.
        when (diffType) {
            DiffType.DELETED_CLOUD,
            DiffType.DELETED_LOCATION -> return null

            DiffType.SAME -> if (localInfo != null && localInfo.isDeleted()) return null

            else -> {}
        }
        val uuid = localInfo?.uuid ?: cloudInfo?.uuid ?: return null
        // Comment sync runs for every remaining difference, including SAME, and blocks until it
        // finishes.
        return runBlocking(EmptyCoroutineContext, DiaryReviewSyncTask(diffData, uuid))
    }
}
