/*
 * Runs one cloud-drive sync of the diary as a WorkManager coroutine worker, and a shared
 * repository mutex lets only one sync execute at a time. runSync first checks import readiness, a
 * resolvable and initialized drive, the network, login and cancellation. It then opens an index
 * session and dispatches on the syncType input to a fixed sequence of steps, each feeding weighted
 * progress into a ProgressSteps tracker. Progress and error events go through a notifier built
 * over the shared progressLiveData, and progressInfo holds the text attached to each event. Apart
 * from rethrown cancellation, every exit returns Result.success(), and a nested finally always
 * releases the import gate.
 */
package com.lp.diary.time.lock.feature.sync

import android.content.Context
import android.util.Log
import androidx.annotation.StringRes
import androidx.lifecycle.MutableLiveData
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import com.google.android.gms.internal.measurement.SyncProgressNotifier
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.gms.internal.measurement.W1_2
import com.google.android.gms.internal.measurement.NotebookPublish
import com.lp.common.cloud.data.error.CloudAuthInvalidException
import com.lp.common.cloud.data.error.CloudSpaceLimitException
import com.lp.common.cloud.data.error.JianguoyunReqLimitException
import com.lp.common.core.base.contract.ProgressAction
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.data.cloud.CloudDriveManager
import com.lp.diary.time.lock.data.cloud.CloudVersionException
import com.lp.diary.time.lock.data.cloud.SyncInfoListIncompleteException
import app.progress.ProgressSteps
import app.progress.ProgressItem
import app.diary.content.DiarySyncRepository
import app.data.SyncErrorRecorder
import app.util3.SyncState
import app.progress2.ProgressDetail
import app.backup.thirdparty.ImportReadinessGate
import app.cache.AppCacheManager
import app.settings.AppSettingsUtils
import app.diary.util2.DiaryUtils
import drive.isGoogleDriveAuthorizationError
import drive.isGoogleDriveUserRecoverable
import trace.SyncTrace
import report.ErrorReporting
import app.common.util.AppContextProvider
import network.NetworkUtils
import app.notebook.NotebookArchive
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.sync.withLock

class SyncWorker(
    private val appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {
    private val tag = "SyncWorker"

    /**
     * Text detail attached to the next progress event. setProgressMessage and
     * updateFinalizationProgress replace it, and runSync's finally block clears it.
     * reportProgressStep reads it through this@SyncWorker because its parameter has the same name.
     */
    var progressInfo: ProgressDetail? = null
    /**
     * Weighted step tracker. Each branch of runSync calls loadSteps with its own weight list
     * before any setStepProgress call indexes into it.
     */
    private val progressTracker = ProgressSteps()
    /**
     * True only if setForeground succeeded in this run. The finally block and reportProgressStep
     * check it before making the b_2 calls.
     */
    private var isForeground = false
    // 进度通知器，进度事件投递到 progressLiveData
    private val progressNotifier = SyncProgressNotifier(
        inputData.getString("oberverId") ?: "",
        progressLiveData::postValue
    )

    /**
     * WorkManager may call this itself, for example for expedited work, so it builds the same
     * value that runSync passes to setForeground.
     */
    override suspend fun getForegroundInfo(): ForegroundInfo {
        return W1_2.B(appContext)
    }

    /**
     * The lock is held for all of runSync, including its finally block. A second enqueued sync
     * therefore suspends here until the first has cleaned up and released the import gate.
     */
    override suspend fun doWork(): Result {
        // 同一时间只允许一个同步任务执行
        return DiarySyncRepository.mutex.withLock {
            runSync()
        }
    }

    private suspend fun runSync(): Result {
        DiaryUtils.logWarning("CloudDrive", "SyncWorker doWork")
        val observerId = inputData.getString("oberverId")
        // Defaults to 1, the two-step finishSync branch, when the input has no "syncType" entry.
        // The as? cast also yields 1 when the stored value is not an Int, such as a Long.
        var taskSyncType = inputData.keyValueMap["syncType"] as? Int ?: 1
        // Kept apart from taskSyncType so the finally block and the notifier's closing lambda see
        // the type that actually ran. It changes only after the index session may have switched
        // the task to 0.
        var syncType = taskSyncType
        // -1 means no drive type was given. driveTypeOf then resolves it together with the current
        // drive type, and a null result ends the task below.
        val driveTypeValue = inputData.keyValueMap["syncDriveType"] as? Int ?: -1
        val driveType = AppSettingsUtils.driveTypeOf(driveTypeValue, CloudDriveManager.getCurrentDriveType())

        // Collects per-item errors across all steps. reportProgressStep flags events as having
        // errors while pendingItems is non-empty.
        val errorRecorder = SyncErrorRecorder()
        // Acquired before the try block so the finally block releases it only when acquisition
        // succeeded. A false result ends the task at once without syncing.
        val imported = ImportReadinessGate.tryAcquireReadiness(appContext)
        try {
            if (!imported) {
                DiaryUtils.logWarning("CloudDrive", "SyncWorker skipped while imported diary files are pending")
                return Result.success()
            }
            // A missing drive type is treated as a stale task and ends as success, so WorkManager
            // does not retry it.
            if (driveType == null) {
                DiaryUtils.logDebug(
                    "CloudDrive",
                    "SyncWorker 缺少可恢复的云盘类型，结束当前历史任务"
                )
                return Result.success()
            }
            // Cancellation is rethrown so the coroutine actually stops. Any other initialization
            // error is logged, reported and ends the task as success.
            val initialized = try {
                CloudDriveManager.ensureDriveInitialized(driveType)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                DiaryUtils.logStackTrace(e, "CloudDrive", "SyncWorker 恢复云盘实例失败 driveType:$driveType")
                // Wrapped so that a failure while uploading the error cannot escape and turn this
                // run into a worker failure.
                try {
                    ErrorReporting.reporter().uploadError(e)
                } catch (cancel: CancellationException) {
                    throw cancel
                } catch (uploadError: Exception) {
                    DiaryUtils.logStackTrace(uploadError, "CloudDrive", "SyncWorker 上报云盘恢复异常失败")
                }
                return Result.success()
            }
            if (!initialized) {
                DiaryUtils.logDebug(
                    "CloudDrive",
                    "SyncWorker 无法恢复云盘实例，结束当前历史任务 driveType:$driveType"
                )
                return Result.success()
            }

            System.currentTimeMillis()

            // ✅ 判断是否需要显示前台通知
            isForeground = SyncState.foregroundObserverCount > 0

            // Foreground mode is chosen only while SyncState counts at least one foreground
            // observer. If setForeground throws, the run continues in background mode and
            // isForeground is set back to false, so no foreground cleanup happens later.
            if (!isForeground) {
                Log.i(tag, "${Thread.currentThread().name}:🚀 同步任务开始（后台模式，应用不在前台）")
            } else {
                // ✅ 前台：显示前台通知让用户可见
                try {
                    setForeground(W1_2.B(appContext))
                    Log.i(tag, "${Thread.currentThread().name}:🚀 同步任务开始（前台模式，显示通知）")
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Log.w(tag, "${Thread.currentThread().name}:⚠️ 前台服务启动失败，降级为后台模式: ${e.message}")
                    // ✅ 降级为后台模式
                    isForeground = false
                }
            }

            // A network type of -1 is taken as no network. It is reported with the same -100 code
            // used for generic errors, and the task ends as success.
            if (NetworkUtils.getNetworkType(AppContextProvider.context) == -1) {
                reportProgressError(-100.0f)
                return Result.success()
            }
            // Cancellation is checked before any drive access so a stopped task does no network
            // work.
            if (isCancellationRequested()) {
                DiaryUtils.logWarning("CloudDrive", "⚠️ [任务取消] 任务启动阶段检测到取消信号，提前退出")
                return Result.success()
            }

            // When not logged in or authorized, the else branch only requests re-authorization,
            // and the task still succeeds.
            if (CloudDriveManager.hadLoginAndAuthAsync(appContext)) {
                DiaryUtils.logWarning("CloudDrive", "SyncWorker syncType:$taskSyncType")
                if (isCancellationRequested()) {
                    DiaryUtils.logWarning("CloudDrive", "⚠️ [任务取消] 同步开始前检测到取消信号")
                    return Result.success()
                }

                // Type 2 downloads only the given relative paths. An absent or empty
                // DOWNLOAD_PATHS array ends the task before a session is opened.
                if (taskSyncType == 2) {
                    val relPathObtained = inputData.getStringArray(WorkParams.DOWNLOAD_PATHS)
                    if (relPathObtained == null || relPathObtained.isEmpty()) {
                        return Result.success()
                    }
                }

                setProgressMessage(R.string.obtaining_version)
                // The session is opened for the requested type. Its finalization progress is
                // routed to updateFinalizationProgress, so the text follows the stages as they
                // advance.
                val session = CloudSyncScheduler.openIndexSession(taskSyncType)
                session.setProgressListener { updateFinalizationProgress(it) }
                // 云端索引未完成时改为全量同步
                val indexState = session.stateHolder
                // Example: a requested type 1 with a migrating index becomes type 0. The full
                // seven-step branch then runs, and the finally block resets the full-sync timer.
                if (indexState != null && indexState.migrating) {
                    taskSyncType = 0
                }
                syncType = taskSyncType

                // 按任务类型声明阶段
                when (taskSyncType) {
                    0 -> {
                        // A volatile companion field shared across worker instances. It is set
                        // only for full syncs and reset to 0 on error, cancellation and
                        // completion.
                        syncStartTime = System.currentTimeMillis()
                        val startAllBackupTime = syncStartTime
                        DiaryUtils.logWarning("CloudDrive_TEST", "SyncWorker SYNC_ALL startAllBackupTime:$startAllBackupTime")
                        SyncTrace.mark("SYNC_ALL!!!")
                        // Seven weights, one for each step index 0 to 6 used below. They sum to
                        // 1.0 and give the closing finishSync step 0.94.
                        progressTracker.loadSteps(
                            listOf(0.01f, 0.01f, 0.01f, 0.01f, 0.01f, 0.01f, 0.94f)
                        )
                        if (isCancellationRequested()) return Result.success()
                        setProgressMessage(R.string.obtaining_version)
                        D1_2.h()
                        // Each step is closed by forcing its index to 1.0 and reporting. The step
                        // then counts as complete even if its own callback never reported 1.0.
                        progressTracker.setStepProgress(1.0f, 0);reportProgressStep(progressTracker, errorRecorder)
                        if (isCancellationRequested()) return Result.success()

                        setProgressMessage(R.string.checking_cloud_roots)
                        // The step's callback writes into index 1 and forwards the step's own
                        // detail, which reportProgressStep uses only when progressInfo has no
                        // primaryText.
                        LastSyncWeekStep.run(session) { progress, detail ->
                            progressTracker.setStepProgress(progress, 1)
                            reportProgressStep(progressTracker, errorRecorder, detail)
                        }
                        progressTracker.setStepProgress(1.0f, 1);reportProgressStep(progressTracker, errorRecorder)
                        if (isCancellationRequested()) return Result.success()

                        setProgressMessage(R.string.checking_cloud_roots)
                        TagSyncStep.run(session) { progress, detail ->
                            progressTracker.setStepProgress(progress, 2)
                            reportProgressStep(progressTracker, errorRecorder, detail)
                        }
                        progressTracker.setStepProgress(1.0f, 2);reportProgressStep(progressTracker, errorRecorder)
                        if (isCancellationRequested()) return Result.success()

                        setProgressMessage(R.string.checking_cloud_roots)
                        // A null notebook settings value falls back to a fresh NotebookArchive, so
                        // publishing still runs.
                        val dictionary = session.read(CloudIndexParser.noteBookSettings).value as NotebookArchive?
                            ?: NotebookArchive()
                        // Each file produced by publishing is uploaded through the same session
                        // under the name it is given.
                        NotebookPublish.publish(dictionary) { file: java.io.File, name: String -> session.upload(file, name) }
                        progressTracker.setStepProgress(1.0f, 3)
                        reportProgressStep(progressTracker, errorRecorder, null)
                        progressTracker.setStepProgress(1.0f, 3);reportProgressStep(progressTracker, errorRecorder)
                        if (isCancellationRequested()) return Result.success()

                        setProgressMessage(R.string.checking_cloud_roots)
                        DocSyncStep.run(session) { progress, detail ->
                            progressTracker.setStepProgress(progress, 4)
                            reportProgressStep(progressTracker, errorRecorder, detail)
                        }
                        progressTracker.setStepProgress(1.0f, 4);reportProgressStep(progressTracker, errorRecorder)
                        if (isCancellationRequested()) return Result.success()

                        setProgressMessage(R.string.checking_cloud_roots)
                        DocUploadStep.run(session) { progress, detail ->
                            progressTracker.setStepProgress(progress, 5)
                            reportProgressStep(progressTracker, errorRecorder, detail)
                        }
                        progressTracker.setStepProgress(1.0f, 5);reportProgressStep(progressTracker, errorRecorder)
                        if (isCancellationRequested()) return Result.success()

                        setProgressMessage(R.string.tag_cat_syncing)
                        // finishSync receives the shared errorRecorder. Items it fails on make
                        // every later progress event carry hasError = true.
                        CloudSyncScheduler.finishSync(StepProgress { progress, detail ->
                            progressTracker.setStepProgress(progress, 6)
                            reportProgressStep(progressTracker, errorRecorder, detail)
                        }, errorRecorder, session)
                        progressTracker.setStepProgress(1.0f, 6);reportProgressStep(progressTracker, errorRecorder)
                        if (isCancellationRequested()) return Result.success()
                    }

                    // Type 1 has a 0.1 version step that is marked complete at once, followed by
                    // finishSync with weight 0.9.
                    1 -> {
                        progressTracker.loadSteps(listOf(0.1f, 0.9f))
                        // 检查版本
                        setProgressMessage(R.string.obtaining_version)
                        progressTracker.setStepProgress(1.0f, 0);reportProgressStep(progressTracker, errorRecorder)
                        // 检查云端文档
                        setProgressMessage(R.string.tag_cat_syncing)
                        CloudSyncScheduler.finishSync(StepProgress { progress, detail ->
                            progressTracker.setStepProgress(progress, 1)
                            reportProgressStep(progressTracker, errorRecorder, detail)
                        }, errorRecorder, session)
                        progressTracker.setStepProgress(1.0f, 1);reportProgressStep(progressTracker, errorRecorder)
                    }

                    2 -> {
                        progressTracker.loadSteps(listOf(0.1f, 0.9f))
                        // 检查版本
                        setProgressMessage(R.string.obtaining_version)
                        progressTracker.setStepProgress(1.0f, 0);reportProgressStep(progressTracker, errorRecorder)
                        // 下载云端文档
                        setProgressMessage(R.string.tag_cat_syncing)
                        // Reads DOWNLOAD_PATHS again. It was checked non-empty above against the
                        // requested type, which is still 2 here unless the index was migrating.
                        CloudSyncScheduler.finishSelectedSync(
                            inputData.getStringArray(WorkParams.DOWNLOAD_PATHS),
                            errorRecorder,
                            StepProgress { progress, detail ->
                                progressTracker.setStepProgress(progress, 1)
                                reportProgressStep(progressTracker, errorRecorder, detail)
                            },
                            session
                        )
                        progressTracker.setStepProgress(1.0f, 1);reportProgressStep(progressTracker, errorRecorder)
                    }

                    // Types 3 to 7 each run a single step of the full sync on its own, with one
                    // weight of 1.0 at index 0.
                    3 -> {
                        progressTracker.loadSteps(listOf(1.0f))
                        setProgressMessage(R.string.obtaining_version)
                        setProgressMessage(R.string.checking_cloud_roots)
                        TagSyncStep.run(session) { progress, detail ->
                            progressTracker.setStepProgress(progress, 0)
                            reportProgressStep(progressTracker, errorRecorder, detail)
                        }
                        progressTracker.setStepProgress(1.0f, 0);reportProgressStep(progressTracker, errorRecorder)
                    }

                    4 -> {
                        progressTracker.loadSteps(listOf(1.0f))
                        setProgressMessage(R.string.obtaining_version)
                        setProgressMessage(R.string.checking_cloud_roots)
                        val dictionary = session.read(CloudIndexParser.noteBookSettings).value as NotebookArchive?
                            ?: NotebookArchive()
                        NotebookPublish.publish(dictionary) { file: java.io.File, name: String -> session.upload(file, name) }
                        progressTracker.setStepProgress(1.0f, 0)
                        reportProgressStep(progressTracker, errorRecorder, null)
                        progressTracker.setStepProgress(1.0f, 0);reportProgressStep(progressTracker, errorRecorder)
                    }

                    5 -> {
                        progressTracker.loadSteps(listOf(1.0f))
                        setProgressMessage(R.string.obtaining_version)
                        setProgressMessage(R.string.checking_cloud_roots)
                        LastSyncWeekStep.run(session) { progress, detail ->
                            progressTracker.setStepProgress(progress, 0)
                            reportProgressStep(progressTracker, errorRecorder, detail)
                        }
                        progressTracker.setStepProgress(1.0f, 0);reportProgressStep(progressTracker, errorRecorder)
                    }

                    6 -> {
                        progressTracker.loadSteps(listOf(1.0f))
                        setProgressMessage(R.string.obtaining_version)
                        setProgressMessage(R.string.checking_cloud_roots)
                        DocSyncStep.run(session) { progress, detail ->
                            progressTracker.setStepProgress(progress, 0)
                            reportProgressStep(progressTracker, errorRecorder, detail)
                        }
                        progressTracker.setStepProgress(1.0f, 0);reportProgressStep(progressTracker, errorRecorder)
                    }

                    7 -> {
                        progressTracker.loadSteps(listOf(1.0f))
                        setProgressMessage(R.string.obtaining_version)
                        setProgressMessage(R.string.checking_cloud_roots)
                        DocUploadStep.run(session) { progress, detail ->
                            progressTracker.setStepProgress(progress, 0)
                            reportProgressStep(progressTracker, errorRecorder, detail)
                        }
                        progressTracker.setStepProgress(1.0f, 0);reportProgressStep(progressTracker, errorRecorder)
                    }

                    else -> {}
                }

                if (isCancellationRequested()) return Result.success()
                // After the steps, the FINISHING stage text is set and reported before the
                // notifier's closing call. That call receives syncType lazily through a lambda.
                updateFinalizationProgress(FinalizationProgress(CloudIndexSession.FinalizationStage.FINISHING))
                reportProgressStep(progressTracker, errorRecorder)
                progressNotifier.k(session, errorRecorder) { syncType }
            } else {
                DiaryUtils.logInfo("CloudDrive", "SyncWorker 未登录")
                CloudDriveManager.notifyNeedReAuth()
            }
            return Result.success()
        } catch (e: CancellationException) {
            // 任务被取消，重置静态标志并重新抛出取消异常
            syncStartTime = 0L
            throw e
        } catch (e: Exception) {
            // 🔧 出错时重置静态标志
            syncStartTime = 0L

            // The first matching branch wins. The codes are -900 and -600 for the drive-specific
            // temporary checks, -300 for the Google Drive recoverable or authorization cases, -800
            // for an incomplete info list, -200 for a version error, -400 for the space limit and
            // -100 for anything else. An invalid authorization asks for re-auth instead. Only the
            // -800, -200 and -100 cases are also uploaded.
            if (AppSettingsUtils.isAlipanTemporaryAuthError(driveType, e)) {
                reportProgressError(-900.0f, e)
            } else if (JianguoyunReqLimitException.isReqLimit(e)) {
                reportProgressError(-600.0f, e)
            } else if (e is CloudAuthInvalidException) {
                DiaryUtils.logInfo(
                    "CloudDrive",
                    "同步因云盘授权失效中止，通知重新授权 e:$e"
                )
                CloudDriveManager.notifyNeedReAuth()
            } else if (isGoogleDriveUserRecoverable(e) || isGoogleDriveAuthorizationError(e)) {
                reportProgressError(-300.0f, e)
            }else  if(e is SyncInfoListIncompleteException){
                reportProgressError(-800.0f, e)
                ErrorReporting.reporter().uploadError(e)
            }  else if(e is CloudVersionException){
                reportProgressError(-200.0f, e)
                ErrorReporting.reporter().uploadError(e)
            }else if(e is CloudSpaceLimitException){
                reportProgressError(-400.0f, e)
            }
            else {
                reportProgressError(-100.0f, e)
                ErrorReporting.reporter().uploadError(e)
            }

            DiaryUtils.logStackTrace(e, "CloudDrive","SyncWorker doWork error:")
            // Errors still end as success, so WorkManager does not retry. The outcome is carried
            // only by the error event sent above.
            return Result.success()
        } finally {
            // The nested try/finally releases the import gate even if cache cleanup or the
            // foreground cleanup throws.
            try {
                progressInfo = null
                AppCacheManager.cleanAfterCloudSync(appContext)

                // 🔧 清除任务开始时间记录
                if (syncType == 0) {
                    // Keyed on syncType rather than the requested type, so a task switched to 0 by
                    // a migrating index also resets the full-sync timer.
                    syncStartTime = 0L
                    CloudSyncScheduler.resetSyncAllTimer()
                    DiaryUtils.logWarning("CloudDrive", "🏁 [任务调度] SyncAll任务完成，清除启动时间记录")
                }

                // ✅ 只有之前启动过前台服务才停止
                if (isForeground) {
                    // Reached only when setForeground succeeded earlier in this run.
                    com.google.firebase.b_2.c(appContext)
                }
            } finally {
                if (imported) {
                    ImportReadinessGate.releaseReadiness()
                }
            }
        }
    }

    /**
     * 检查任务是否已被取消
     * 在关键位置调用，避免取消后继续执行浪费资源
     */
    private fun isCancellationRequested(): Boolean {
        // isStopped becomes true once WorkManager stops or cancels this work. Checking it between
        // steps ends the run with success instead of starting the next step, while a step already
        // running continues until it returns.
        if (isStopped) {
            DiaryUtils.logWarning("CloudDrive", "⚠️ [任务取消] SyncWorker 已被取消，停止执行")
            return true
        }
        return false
    }

    // 记录进度错误
    private fun reportProgressError(progress:Float,e: Exception? = null) {
        // Error events are dropped once the work is stopped.
        if (!isCancellationRequested()) {
            progressNotifier.i(progress, e)
        } else {
            DiaryUtils.logWarning("CloudDrive", "⚠️ [任务取消] 任务已取消，跳过错误通知")
        }
    }

    /**
     * 报告进度
     * ✅ 即使progressInfo为空，也会发送基础进度通知
     * ✅ 如果任务已被取消，则跳过通知
     */
    private fun reportProgressStep(
        tracker: ProgressSteps,
        errorRecorder: SyncErrorRecorder,
        progressInfo: ProgressDetail? = null
    ) {
        // A stopped worker sends no further progress, which also skips the foreground update
        // below.
        if (isCancellationRequested()) return
        val progress = tracker.weightedProgress()
        val currentInfo = this@SyncWorker.progressInfo
        // The worker's own progressInfo wins when it has primaryText or when no step detail was
        // passed. Otherwise the step's detail is sent. Example: with progressInfo null and a step
        // detail given, the step detail is used.
        val detail = if (currentInfo?.primaryText != null || progressInfo == null) currentInfo else progressInfo
        // 分阶段发送 progress 操作
        val hasError = errorRecorder.pendingItems.isNotEmpty()
        var event: ProgressItem? = null
        val notifier = progressNotifier
        // No event is built while the notifier's a flag is set, and the foreground update below is
        // then skipped as well.
        if (!notifier.a) {
            // Progress is clamped to 0 to 0.99, so a step event never reports 1.0.
            event = ProgressItem(
                notifier.b as String,
                progress.coerceIn(0.0f, 0.99f),
                null,
                System.currentTimeMillis(),
                hasError,
                false,
                detail
            )
            (notifier.c as (ProgressItem) -> Unit).invoke(event)
        }
        if (event != null && isForeground) {
            try {
                // Example: progress 0.456 becomes 45 after truncation. The clamp above keeps the
                // value between 0 and 99.
                val progressPercent = (event.progress * 100).toInt()
                com.google.firebase.b_2.q(appContext, progressPercent)
            } catch (e: Exception) {

            }
        }
    }

    /**
     * Replaces progressInfo with a SYNC detail whose last three text slots all hold the resolved
     * message. It takes effect on the next reportProgressStep.
     */
    fun setProgressMessage(@StringRes progressMsgId:Int){
        val progressMsg = androidx.work.impl.model.f.k(progressMsgId) // 进度文本
        progressInfo = ProgressDetail(
            ProgressAction.SYNC, null, null, null, null, null, null, null, null, null,
            progressMsg, progressMsg, progressMsg
        )
    }

    fun updateFinalizationProgress(progress: FinalizationProgress) {
        // The when covers all three stages, so adding a stage requires adding a string here.
        val stageTextRes = when (progress.stage) {
            CloudIndexSession.FinalizationStage.PREPARING -> R.string.sync_finalization_preparing
            CloudIndexSession.FinalizationStage.SAVING -> R.string.sync_finalization_saving
            CloudIndexSession.FinalizationStage.FINISHING -> R.string.sync_finalization_finishing
        }
        val stageText = androidx.work.impl.model.f.k(stageTextRes)
        // Only the SAVING stage with a positive total shows counts. Example: completed 3 and total
        // 10 format sync_finalization_saving_progress with 3 and 10. Total 0, or any other stage,
        // falls back to the keep-exiting text.
        val detailText = if (
            progress.stage == CloudIndexSession.FinalizationStage.SAVING &&
            progress.total > 0
        ) {
            // A formatted string needs the Context getString overload with arguments.
            appContext.getString(
                R.string.sync_finalization_saving_progress,
                progress.completed,
                progress.total
            )
        } else {
            androidx.work.impl.model.f.k(R.string.sync_finalization_keep_exiting)
        }
        // The extra trailing slots, compared with setProgressMessage, carry the detail text and
        // the two warning strings alongside the stage text.
        progressInfo = ProgressDetail(
            ProgressAction.SYNC, null, null, null, null, null, null, null, null, null,
            stageText,
            stageText,
            stageText,
            detailText,
            null,
            androidx.work.impl.model.f.k(R.string.sync_finalization_unsaved_change_warning),
            androidx.work.impl.model.f.k(R.string.sync_finalization_forbid_refresh)
        )
    }

    companion object {
        @Volatile
        var syncStartTime:Long = 0L

        /**
         * Shared by all worker instances. The notifier is built with its postValue, which may be
         * called from the worker's background thread and delivers only the latest value when posts
         * outpace the main thread.
         */
        val progressLiveData = MutableLiveData<ProgressItem>()
    }

}
