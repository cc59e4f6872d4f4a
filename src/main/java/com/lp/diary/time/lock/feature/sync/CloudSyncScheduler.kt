/*
 * Queues cloud sync work with WorkManager under one unique work name, and supplies the helpers a
 * sync run uses to read, publish and reconcile cloud index data. Every public sync entry point
 * ends in enqueueSyncWork. For full syncs (type 0) it keeps a start timestamp in preferences,
 * which it uses to skip requests made within five minutes and to restart a run older than six
 * hours. openIndexSession registers the data each sync type reads and, for diary types 0 to 2,
 * attaches a loaded diary index state as the session's stateHolder. publishNotebooksAndLocations,
 * finishSync and finishSelectedSync later read that state: they merge the saved legacy copies
 * first and only then delete them.
 */
package com.lp.diary.time.lock.feature.sync

import android.os.Build
import android.util.Log
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.common.util.AppContextProvider
import com.google.android.gms.internal.measurement.W1_2
import com.google.android.gms.internal.measurement.NotebookPublish
import com.lp.common.cloud.data.webdav.DriveType
import com.lp.diary.time.lock.application.LockTimeApplication
import com.lp.diary.time.lock.data.cloud.CloudDriveManager
import com.lp.diary.time.lock.data.cloud.CloudErrorChecker
import com.lp.diary.time.lock.data.cloud.CloudSyncInfoList
import com.lp.diary.time.lock.feat.cnative.NativeLib
import com.lp.diary.time.lock.feature.dialog.AppDialogs
import com.lp.diary.time.lock.feature.home.HomeActivity
import com.lp.diary.time.lock.feature.location.LocationArchive
import com.lp.diary.time.lock.feature.location.LocationRepository
import com.lp.diary.time.lock.feature.review.CommentImageStore
import com.lp.diary.time.lock.feature.review.DiaryReviewImportResult
import kotlinx.coroutines.delay
import logging.LogUtil
import app.notebook.NotebookArchive
import app.diary.util.DiaryHelper
import app.common2.PrefsStore
import app.progress2.ProgressListener
import app.data.SyncErrorRecorder
import app.util6.ErrorReporter
import cloud.CustomMimeType
import app.cloud.ZipMimeType
import worker.SyncInputData
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Singleton sync coordinator; it implements ProgressListener only through the no-op onProgress at
 * the end.
 */
object CloudSyncScheduler : ProgressListener {

    private const val TAG = "CloudDrive"

    /**
     * Returns the lowercase hex SHA-256 of the UTF-8 bytes, always 64 characters; each byte is
     * padded to two digits, so a byte of 10 becomes "0a".
     */
    fun sha256(input: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        val bytes = input.toByteArray(Charsets.UTF_8)
        return digest.digest(bytes).joinToString("") { "%02x".format(it) }
    }

    // 首次使用时以应用包名下的默认偏好文件初始化
    private fun preferenceStore(): PrefsStore.Companion = PrefsStore.getInstance()

    /**
     * 获取最后一次 SyncAll 任务的启动时间戳
     * @return 启动时间戳（毫秒），未记录时返回 0
     */
    fun getLastSyncAllStartTime(): Long = preferenceStore().getLong(0L, "LAST_SYNC_ALL_START_TIME")

    /**
     * 清除最后一次 SyncAll 任务的启动时间记录
     */
    fun clearLastSyncAllStartTime() {
        // The key is shared with enqueueSyncWork. Once it is removed, getLastSyncAllStartTime
        // returns 0, so the next type-0 request skips both the debounce and the stuck check.
        preferenceStore().removeKey("LAST_SYNC_ALL_START_TIME")
        Log.d(TAG, "${Thread.currentThread().name}:🗑️ [任务调度] 清除SyncAll启动时间记录")
    }

    /**
     * 清除 SyncAll 启动时间记录
     */
    fun resetSyncAllTimer() = clearLastSyncAllStartTime()

    /**
     * Stops cloud sync, e.g. on logout: the queued or running sync work is cancelled and the
     * SyncAll start record cleared, so a later sync starts afresh.
     */
    fun stop() {
        // Cancels whatever is queued or running under the unique sync name; the !! throws if the
        // application instance has not been set.
        WorkManager.getInstance(LockTimeApplication.instance!!).cancelUniqueWork("DIARY_SYNC_WORK_ID")
        clearLastSyncAllStartTime()
    }

    /**
     * 自动备份已开启时，确认登录状态与通知权限后启动全量同步
     */
    suspend fun ensureLoginAndSync(activity: HomeActivity) {
        // Returns at once when auto backup is off or unavailable, so no login check or permission
        // dialog happens.
        if (!isAutoBackupReady()) {
            Log.d(TAG, "${Thread.currentThread().name}:未开启自动备份")
            return
        }
        Log.d(TAG, "${Thread.currentThread().name}:已开启自动备份，即将开始自动备份")
        val manager = CloudDriveManager
        // For ALIPAN the drive counts as logged in without the asynchronous login and auth check.
        val loggedIn = if (manager.getCurrentDriveType() == DriveType.ALIPAN) {
            true
        } else {
            manager.hadLoginAndAuthAsync(activity)
        }
        if (loggedIn) {
            // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU); on older
            // versions it is treated as granted.
            val notificationDenied = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                !DiaryHelper.areAllPermissionsGranted(activity, listOf(android.Manifest.permission.POST_NOTIFICATIONS))
            } else {
                false
            }
            // The dialog is shown only while the stored cancel marker is 0 or less. Sync is then
            // started from the dialog's callback, and the return keeps it from also starting here.
            if (notificationDenied &&
                preferenceStore().getLong(0L, "USER_CANCELLED_NOTIFICATION_PERMISSION_DIALOG") <= 0L
            ) {
                AppDialogs.requestNotificationPermission(activity) { syncAll("") }
                return
            }
            Log.i(TAG, "${Thread.currentThread().name}:已经登录了，那么直接开始执行同步")
            syncAll("")
        } else {
            // Drive types that do not delay login ask for re-authorization and do not sync.
            // Delay-login types wait 500 ms and then queue a full sync anyway.
            if (!manager.isDelayLoginType()) {
                Log.i(TAG, "${Thread.currentThread().name}:没登录了，需要重新授权登录")
                manager.notifyNeedReAuth()
            } else {
                delay(500L)
                syncAll("")
            }
        }
    }

    /**
     * 判断自动备份是否已开启且可用
     */
    fun isAutoBackupReady(): Boolean {
        // All three checks must pass; && stops at the first false one, so later checks are not
        // evaluated.
        return ErrorReporter.getInstance().shouldBypassInit() &&
            NativeLib.checkNetworkLatency() &&
            CloudDriveManager.getCurrentDriveType() != null
    }

    /**
     * 推送日记包：上传到云端根目录
     */
    @Throws(DiaryReviewSyncException::class)
    fun uploadReviewPackage(diaryId: String): Long = try {
        // Builds the review package for the diary and uploads its file to the root folder as a
        // zip. It returns the package's updateTime, which callers can store as the upload time.
        val prepared = CommentImageStore.exportReview(diaryId, null)
        CloudDriveManager.uploadFile2RootFolder(prepared.file, ZipMimeType())
        prepared.updateTime
    } catch (error: Exception) {
        // Any failure in export or upload is wrapped with the UPLOAD direction, so callers deal
        // with one exception type.
        throw DiaryReviewSyncException(ReviewSyncDirection.UPLOAD, error)
    }

    /**
     * 拉取日记包：从云端根目录下载并还原
     */
    @Throws(IOException::class)
    fun downloadReviewPackage(
        changedAtMillis: Long,
        diaryId: String,
        isSharedDiary: Boolean
    ): DiaryReviewImportResult {
        // The downloaded file is named from the diary's review file name, and the download matches
        // root-folder files that start with it.
        val prefix = CommentImageStore.reviewFileName(diaryId)
        Log.d("exportFile", "${Thread.currentThread().name}:getCacheDir")
        val cacheDir = LockTimeApplication.instance!!.cacheDir
        val zipDir = File(cacheDir, "zipDir")
        zipDir.mkdirs()
        val zipFile = File(zipDir, prefix + "_download")
        // Removes a leftover file from an earlier run so it cannot be imported in place of the
        // fresh download.
        if (zipFile.exists()) {
            zipFile.delete()
        }
        try {
            // A false result means no matching package was found; the method then throws
            // IllegalArgumentException rather than importing anything.
            if (!CloudDriveManager.downloadZipFileStartWithNameFromRootFolder(prefix, zipFile, null)) {
                throw IllegalArgumentException("Review package is missing for diary $diaryId")
            }
            return CommentImageStore.importReview(diaryId, changedAtMillis, zipFile, isSharedDiary)
        } finally {
            // The temporary zip is deleted whether the import returns or throws.
            zipFile.delete()
        }
    }

    /**
     * 按同步类型登记需要读取的数据
     */
    fun applyTypeFlags(type: Int, session: CloudIndexSession) {
        // Maps the sync type to the index data read. Type 0 registers all seven; types 1 and 2
        // register everything except headInfo and templateList; 3 registers labTagList; 4
        // registers noteBookSettings; 5 registers headInfo; 6 registers templateList; 7 registers
        // moodList. For example, type 3 registers only labTagList and returns at the check below.
        try {
            val isDiaryType = listOf(0, 1, 2).contains(type)
            if (isDiaryType) {
                session.register(CloudIndexParser.syncInfoList, false)
                session.register(CloudIndexParser.diaryLocations, false)
            }
            if (listOf(0, 5).contains(type)) {
                session.register(CloudIndexParser.headInfo, false)
            }
            if (isDiaryType || type == 3) {
                session.register(CloudIndexParser.labTagList, false)
            }
            if (listOf(0, 6).contains(type)) {
                session.register(CloudIndexParser.templateList, false)
            }
            if (isDiaryType || type == 7) {
                session.register(CloudIndexParser.moodList, false)
            }
            // Only diary types and type 4 go on to register noteBookSettings.
            if (!isDiaryType && type != 4) {
                return
            }
            session.register(CloudIndexParser.noteBookSettings, false)
        } catch (e: Exception) {
            // Any registration failure is rethrown as a sync info list read error.
            throw CloudErrorChecker.syncInfoListReadError(e)
        }
    }

    /**
     * 创建索引会话并按同步类型登记数据，日记类同步时附带断点恢复
     */
    fun openIndexSession(
        type: Int,
        reCache: Boolean = true,
        isCancelled: () -> Boolean = { false }
    ): CloudIndexSession {
        // With reCache left at its default of true, the drive's cached file lists are refreshed
        // before the session is created.
        if (reCache) {
            CloudDriveManager.reCacheAllList()
        }
        val manager = CloudDriveManager
        // The session runs this check during its work and throws CancellationException once
        // isCancelled returns true; the same check is passed to the diary index state below.
        val session = manager.createIndexSession { if (isCancelled()) throw java.util.concurrent.CancellationException("Sync cancelled") }
        val indexCacheTag = manager.indexCacheScope()
        Log.d("exportFile", "${Thread.currentThread().name}:getCacheDir")
        val cacheDir = LockTimeApplication.instance!!.cacheDir
        // Verified indexes are cached under cacheDir/verified-indexes, keyed by the drive
        // manager's cache scope tag.
        val indexStore = DiarySyncFileCache(File(cacheDir, "verified-indexes"), indexCacheTag)
        session.indexCache = indexStore
        applyTypeFlags(type, session)
        // Only diary types get a recovery state. Its checkpoint lives under
        // filesDir/CloudSyncRecovery, named after the index cache target, and the cast throws if
        // that target is not a File.
        if (listOf(0, 1, 2).contains(type)) {
            val checkpointFile = File(
                LockTimeApplication.instance!!.filesDir,
                "CloudSyncRecovery/" + (indexStore.target as File).name
            )
            // The diary-level index state: SyncInfoList plus the SyncInfoBucket_ files, with the
            // legacy recovery copies kept under the checkpoint directory.
            val fileSyncRecovery = DiaryIndexState(
                session,
                manager::getRootIndexFiles,
                manager::readIndexBytes,
                { file: File, temporary: String, final: String -> manager.publishRootIndex(file, temporary, final, CustomMimeType("application/gzip")) },
                { bytes: ByteArray -> bytes.decodeToString() },
                checkpointFile,
                indexStore,
                { if (isCancelled()) throw java.util.concurrent.CancellationException("Sync cancelled") }
            )
            // The index state is loaded before it is attached to the session.
            fileSyncRecovery.load()
            session.stateHolder = fileSyncRecovery
            // A migrating state on a non-full sync also registers headInfo and templateList. Type
            // 0 already registered both, and either path returns the same session.
            if (fileSyncRecovery.migrating && type != 0) {
                session.register(CloudIndexParser.headInfo, false)
                session.register(CloudIndexParser.templateList, false)
                return session
            }
        }
        return session
    }

    /**
     * 发布笔记本与位置数据，返回状态为 3 的笔记本 ID
     */
    fun publishNotebooksAndLocations(session: CloudIndexSession): Set<String> {
        // Order matters: recovered legacy changes are merged and their checkpoint cleared before
        // the notebook list is read, so the list reflects both sides.
        session.onPrepare.invoke()
        // This needs a diary-type session: both helpers call requireNotNull on stateHolder, which
        // throws when no recovery state was attached.
        applyRecoveredChanges(session, null)
        clearRecoveryCheckpoint(session, null)
        // A missing notebook list becomes an empty archive, so publishing still runs; the publish
        // callback uploads each file through the session.
        val storedNotebooks = session.read(CloudIndexParser.noteBookSettings).value as NotebookArchive?
        val notebooks = NotebookPublish.publish(storedNotebooks ?: NotebookArchive()) { file: File, name: String ->
            session.upload(file, name)
        }
        val locationsCodec = CloudIndexParser.diaryLocations
        val locationsResult = session.read(locationsCodec)
        val remoteArchive = locationsResult.value as LocationArchive? ?: LocationArchive()
        val repository = locator.ServiceLocator.locationRepository()
        // The remote locations are imported inside one database transaction, and the merged local
        // set is then exported for upload.
        repository.database.runInTransaction { repository.importArchive(remoteArchive) }
        val archive = repository.exportArchive()
        // Upload is skipped only when there are no places and no remote file. An empty archive is
        // still uploaded when a remote file exists, so it replaces the remote data.
        if (archive.places.isNotEmpty() || locationsResult.exists()) {
            val json = LocationArchive.ADAPTER.toJson(archive)
            Log.d("DiaryLocations", "${Thread.currentThread().name}:$json")
            // The JSON is written to a fresh temp directory, and the finally block removes the
            // file and then the directory even if the upload throws.
            val tempDir = Files.createTempDirectory(".places-publish-").toFile()
            val fileName = locationsCodec.b as String
            val file = File(tempDir, fileName)
            try {
                file.writeText(json)
                session.upload(file, fileName)
            } finally {
                file.delete()
                tempDir.delete()
            }
        }
        // Returns the uuids of notebooks with status 3; duplicate uuids collapse into one entry of
        // the set.
        return notebooks.notebooks.filter { it.status == 3 }.map { it.uuid }.toSet()
    }

    /**
     * Queues one SyncWorker request and returns its task id, or null when nothing was queued. Type
     * 0 is checked against the stored start time first; other types are queued directly.
     */
    fun enqueueSyncWork(
        type: Int,
        extraIds: Array<String> = emptyArray(),
        syncId: String
    ): String? {
        val app = LockTimeApplication.instance!!
        // A blank syncId gets a random UUID. The id is returned and also tagged on the request as
        // sync_observer:<id>, so observers can find it.
        val taskId = if (syncId.isBlank()) UUID.randomUUID().toString() else syncId
        val driveType = CloudDriveManager.getCurrentDriveType()
        // Without a linked drive no work is queued, and callers get null.
        if (driveType == null) {
            Log.e(
                TAG,
                "${Thread.currentThread().name}:⛔ [任务调度] 未找到当前云盘类型，跳过同步任务 localizedMessage:null"
            )
            return null
        }

        // Waits up to 3 seconds for the work query. Any failure, including a timeout, is treated
        // as no running task, so it never blocks scheduling.
        val runningTask: WorkInfo? = try {
            val workInfos = WorkManager.getInstance(LockTimeApplication.instance!!)
                .getWorkInfosForUniqueWork("DIARY_SYNC_WORK_ID")
                .get(3L, TimeUnit.SECONDS)

            Log.i(TAG, "${Thread.currentThread().name}:🔍 [任务调度] 查询到 ${workInfos.size} 个任务")
            workInfos.forEachIndexed { i, wi ->
                Log.i(TAG, "${Thread.currentThread().name}:🔍 [任务调度] 任务[$i] state=${wi.state}, tags=${wi.tags}")
            }

            // 查找运行中或已入队的任务
            val found = workInfos.firstOrNull { it.state == WorkInfo.State.RUNNING }
                ?: workInfos.firstOrNull { it.state == WorkInfo.State.ENQUEUED }

            if (found != null) {
                Log.i(TAG, "${Thread.currentThread().name}:✅ [任务调度] 找到运行中的任务: state=${found.state}")
            } else {
                Log.i(TAG, "${Thread.currentThread().name}:❌ [任务调度] 没有找到运行中的任务")
            }
            found
        } catch (e: Exception) {
            // 检查任务状态失败，不阻止任务启动
            Log.e(
                TAG,
                "${Thread.currentThread().name}:❌ [任务调度] 检查任务状态异常: ${e.message} localizedMessage:null"
            )
            null
        }

        val hasRunningTask = runningTask != null
        val taskState = runningTask?.state

        if (type == 0) {
            // SyncAll 任务：检查启动时间，避免频繁启动或任务卡死
            LogUtil.i(TAG, "🔄 [任务调度] 请求启动SyncAll任务")

            // With work already present, only a stuck run is restarted. Otherwise the code still
            // records a new start time and appends the request behind the existing work.
            if (hasRunningTask) {
                LogUtil.i(TAG, "📋 [任务调度] 检测到已有SyncAll任务，且状态积极=$taskState")

                val lastStartTime = getLastSyncAllStartTime()
                // A missing record (0) never counts as stuck. For example, a start 7 hours ago
                // gives 25,200,000 ms, which is above the 21,600,000 ms limit.
                val isStuck = if (lastStartTime == 0L) {
                    false
                } else {
                    val runningTime = System.currentTimeMillis() - lastStartTime
                    val stuckThresholdMs = 6 * 60 * 60 * 1000L // 6小时
                    val stuck = runningTime > stuckThresholdMs
                    if (stuck) {
                        Log.w(
                            TAG,
                            "${Thread.currentThread().name}:⚠️ [任务调度] SyncAll任务疑似卡死: 已运行${runningTime / 1000 / 60}分钟"
                        )
                    }
                    stuck
                }
                // cancelAllWork cancels all of this app's WorkManager work, not only the sync
                // chain. The timestamp is then cleared and the calling thread sleeps for 500 ms
                // before queuing again.
                if (isStuck) {
                    LogUtil.w(TAG, "🔧 [任务调度] SyncAll任务卡死（超过6小时），强制终止并重启")
                    // 取消所有任务
                    WorkManager.getInstance(LockTimeApplication.instance!!).cancelAllWork()
                    // 重置时间，准备启动新任务
                    clearLastSyncAllStartTime()
                    // 稍作等待
                    Thread.sleep(500L)
                }
            } else {
                val lastStartTime = getLastSyncAllStartTime()
                // Debounce with no active work: a full sync started less than 300,000 ms ago
                // blocks this one. For example, a start 120 s ago makes this request return null.
                val tooFrequent = if (lastStartTime == 0L) {
                    // 从未记录过启动时间，允许启动
                    false
                } else {
                    val timeSinceLastTask = System.currentTimeMillis() - lastStartTime
                    val minIntervalMs = 5 * 60 * 1000L // 最小间隔5分钟
                    val frequent = timeSinceLastTask < minIntervalMs
                    if (frequent) {
                        Log.d(
                            TAG,
                            "${Thread.currentThread().name}:⏭️ [任务调度] SyncAll任务太频繁，跳过执行（距上次${timeSinceLastTask / 1000}秒）"
                        )
                    }
                    frequent
                }
                if (tooFrequent) {
                    LogUtil.i(TAG, "⏭️ [任务调度] SyncAll任务刚启动不久（防抖保护），跳过本次请求")
                    return null
                }
            }
            // 记录任务启动时间（仅在实际调度时记录）
            preferenceStore().putLong(System.currentTimeMillis(), "LAST_SYNC_ALL_START_TIME")
            Log.d(
                TAG,
                "${Thread.currentThread().name}:💾 [任务调度] 记录SyncAll启动时间: ${System.currentTimeMillis()}"
            )
            val inputData = SyncInputData.create(type, extraIds, taskId, driveType)
            val request = OneTimeWorkRequest.Builder(SyncWorker::class.java)
                .setInputData(inputData)
                .addTag("sync_observer:$taskId")
                .build()
            // APPEND_OR_REPLACE puts the request behind any unfinished work with this name; if the
            // earlier work failed or was cancelled, it starts a new chain instead.
            WorkManager.getInstance(app)
                .enqueueUniqueWork("DIARY_SYNC_WORK_ID", ExistingWorkPolicy.APPEND_OR_REPLACE, request)
            LogUtil.i(TAG, "✅ [任务调度] SyncAll任务已入队")
        } else {
            // The name is used only for logging. Types 1 and 7 log as unknown but are still
            // queued.
            val typeName = when (type) {
                2 -> "单篇日记"
                3 -> "标签"
                4 -> "笔记本"
                5 -> "头像信息"
                6 -> "模板"
                else -> "未知类型"
            }
            LogUtil.i(TAG, "🔄 [任务调度] 请求启动单类同步任务: $typeName")
            val inputData = SyncInputData.create(type, extraIds, taskId, driveType)
            val request = OneTimeWorkRequest.Builder(SyncWorker::class.java)
                .setInputData(inputData)
                .addTag("sync_observer:$taskId")
                .build()
            WorkManager.getInstance(app)
                .enqueueUniqueWork("DIARY_SYNC_WORK_ID", ExistingWorkPolicy.APPEND_OR_REPLACE, request)
            LogUtil.i(TAG, "✅ [任务调度] $typeName 同步任务已入队")
        }
        // The id is returned even when the type-0 request was appended behind an existing run.
        return taskId
    }

    /**
     * 触发标签更新同步任务
     */
    fun triggerLabelSync() {
        // Each trigger queues its single type with a new random id, and only while auto backup is
        // ready.
        if (isAutoBackupReady()) {
            enqueueSyncWork(3, syncId = "")
        }
    }

    /**
     * 触发头像更新同步任务
     */
    fun triggerAvatarSync() {
        if (isAutoBackupReady()) {
            enqueueSyncWork(5, syncId = "")
        }
    }

    /**
     * 触发类型 7 的同步任务
     */
    fun triggerExtraSync() {
        if (isAutoBackupReady()) {
            enqueueSyncWork(7, syncId = "")
        }
    }

    /** Whether a cloud drive is linked, so that changes are synced to it. */
    fun isSyncEnabled(): Boolean = CloudDriveManager.getCurrentDriveType() != null

    /** Enqueues a sync of [type] (0 syncs everything) for [extraIds]; see [enqueueSyncWork]. */
    fun scheduleSync(type: Int, extraIds: Array<String>, syncId: String): String? = enqueueSyncWork(type, extraIds, syncId)

    /**
     * Same as scheduleSync: a direct pass-through with no extra checks.
     */
    fun schedule(type: Int, extraIds: Array<String>, syncId: String): String? = enqueueSyncWork(type, extraIds, syncId)

    fun syncAll(type: Int, extraIds: Array<String>, syncId: String): String? = enqueueSyncWork(type, extraIds, syncId)

    /**
     * Full sync (type 0) with no extra ids; an empty syncId gets a generated task id.
     */
    fun syncAll(syncId: String): String? {
        Log.d(TAG, "${Thread.currentThread().name}:📞 [任务调度] syncAll() 被调用")
        return enqueueSyncWork(0, emptyArray(), syncId)
    }

    /**
     * A migrating state is merged and its checkpoint cleared before reconciling all diaries; null
     * means no id filter.
     */
    fun finishSync(listener: ProgressListener, syncResultRecords: SyncErrorRecorder, session: CloudIndexSession) {
        val recovery = session.stateHolder
        if (recovery != null && recovery.migrating) {
            applyRecoveredChanges(session, null)
            clearRecoveryCheckpoint(session, null)
        }
        DiarySyncReconciler.reconcile(null, syncResultRecords, listener, session)
    }

    fun finishSelectedSync(
        ids: Array<String>?,
        syncErrorRecords: SyncErrorRecorder,
        reporter: ProgressListener,
        session: CloudIndexSession
    ) {
        // A null or empty id array does nothing: no merge and no reconcile.
        if (ids != null && ids.isNotEmpty()) {
            val recovery = session.stateHolder
            if (recovery != null && recovery.migrating) {
                applyRecoveredChanges(session, null)
                clearRecoveryCheckpoint(session, null)
            }
            val currentRecovery = session.stateHolder
            // stateHolder is read again after the merge. If it is still migrating, every diary is
            // reconciled rather than only the given ids.
            if (currentRecovery != null && currentRecovery.migrating) {
                DiarySyncReconciler.reconcile(null, syncErrorRecords, reporter, session)
                return
            }
            if (ids.isNotEmpty()) {
                // A session with a diary index state that is not migrating reconciles just the
                // given ids.
                if (currentRecovery != null) {
                    DiarySyncReconciler.reconcile(ids.toSet(), syncErrorRecords, reporter, session)
                    return
                }
                // Without a state, the sync info list is read, but whether or not it exists the
                // same ids are reconciled.
                val codec = CloudIndexParser.syncInfoList
                val onExisting: (CloudSyncInfoList) -> Unit = { _ ->
                    DiarySyncReconciler.reconcile(ids.toSet(), syncErrorRecords, reporter, session)
                }
                val result = session.read(codec)
                val infoList = (result.value ?: CloudSyncInfoList()) as CloudSyncInfoList
                if (result.exists()) {
                    onExisting(infoList)
                    return
                }
                DiarySyncReconciler.reconcile(ids.toSet(), syncErrorRecords, reporter, session)
            }
        }
    }

    /**
     * Merges the legacy SyncInfoList copies saved in the recovery directory into the session's
     * diary index state, so a migration interrupted earlier continues from them.
     */
    private fun applyRecoveredChanges(session: CloudIndexSession, listener: ProgressListener?) {
        // Throws IllegalArgumentException if the session has no diary index state.
        val state = requireNotNull(session.stateHolder)
        state.mergeLegacyCandidates(state.readLegacyCandidates())
        // Every call in this file passes a null listener, so no progress is reported.
        listener?.onProgress(1f)
    }

    /** Deletes the saved legacy copies whose diaries have all been migrated in this session. */
    private fun clearRecoveryCheckpoint(session: CloudIndexSession, listener: ProgressListener?) {
        val state = requireNotNull(session.stateHolder)
        // Deletes one file per migrated key from directory/legacy-recovery; files already missing
        // are skipped without error.
        val recoveryDir = File(state.directory, "legacy-recovery")
        state.migratedKeys.forEach { key -> File(recoveryDir, key).delete() }
        listener?.onProgress(1f)
    }

    /**
     * Progress sent to the scheduler itself is ignored.
     */
    override fun onProgress(progress: Float) {}
}
