package com.lp.diary.time.lock.feature.backup.foreground

import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.documentfile.provider.DocumentFile
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import com.blankj.utilcode.util.ThreadUtils
import com.lp.diary.time.lock.feature.backup.BackupStorageFailure
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import app.backup2.BackupExportAction
import app.backup2.LocalBackupCallback
import app.backup2.LocalBackupState
import app.backup2.StaleBackupCleaner
import app.backup2.backupWorkCoroutine
import kotlinx.coroutines.CompletableDeferred
import app.diary.sync.BackupRestorer
import app.notifications.LocalBackupNotification
import app.backup2.LocalBackupManager
import app.diary.sync.BackupTask
import app.diary.sync.RestoreTask
import app.progress.ProgressSteps
import app.progress2.ProgressListener
import app.display.ImageFileUtils
import app.display.RestoreDiagnostics

/**
 * Runs a local backup save, export or restore as a WorkManager job (backupWorkCoroutine). SAVE
 * copies inside this coroutine; the other kinds start a task whose callbacks set finished and
 * complete backupResult.
 */
class LocalBackupWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    /** The notification of the request this run belongs to (see foregroundInfoCoroutine). */
    override suspend fun getForegroundInfo(): ForegroundInfo =
        withContext(Dispatchers.Main.immediate) {
            ForegroundInfo(
                LocalBackupNotifications.NOTIFICATION_ID,
                LocalBackupNotification.build(
                    applicationContext,
                    request ?: LocalBackupManager.stateLiveData.value ?: LocalBackupNotifications.idleState()
                )
            )
        }

    /** Runs the current request and records its final state; see backupWorkCoroutine. */
    override suspend fun doWork(): Result = withContext(Dispatchers.Main.immediate) {
        backupWorkCoroutine(this@LocalBackupWorker)
    }

    /**
     * Called on the IO dispatcher once the run owns its request: clears stale working folders,
     * publishes the first progress and shows the request's notification.
     */
    suspend fun persistRunningState(request: LocalBackupState) {
        startTime = System.currentTimeMillis()
        StaleBackupCleaner(this, request).invoke()
        setProgress(request.toLocalBackupWorkProgressData())
        withContext(Dispatchers.Main) {
            showNotification(LocalBackupNotifications.NOTIFICATION_ID, request)
        }
    }

    /** SAVE: copies the generated backup (request.input) into the chosen folder; (saved, no new file). */
    suspend fun saveBackup(request: LocalBackupState): Pair<Boolean, File?> {
        // SAVE completes inside runBackupAsync, which returns (saved, null).
        val saved = runBackupAsync(this, request) as Pair<*, *>
        return Pair(saved.first == true, null)
    }

    /**
     * EXPORT and the imports: starts the task for the kind; its callbacks complete backupResult.
     */
    fun launchBackupJob(request: LocalBackupState) {
        // Reset before starting, because the callbacks only ever set finished to true.
        finished = false
        startBackup(request)
    }

    /**
     * After a cancel: waits (polling every 300 ms, at most 10 s) until the started task has
     * reported back, so its files are no longer written when the final state is stored.
     */
    suspend fun awaitCancelled() {
        val deadline = System.currentTimeMillis() + 10_000L
        while (started && !finished && System.currentTimeMillis() < deadline) {
            delay(300)
        }
    }

    /** True once the run was cancelled by the user or stopped by WorkManager. */
    fun isCancelled(): Boolean = LocalBackupManager.cancelled || isStopped

    companion object {
        /**
         * Copies the generated backup (request.input) into the folder the user chose
         * (request.destination) on the IO dispatcher, reporting progress through the worker's
         * callback; see BackupExportAction.
         */
        suspend fun runBackupAsync(
            worker: LocalBackupWorker,
            request: LocalBackupState
        ): Any? {
            return withContext(Dispatchers.IO) {
                BackupExportAction(request, worker).run()
            }
        }
    }

    var request: LocalBackupState? = null

    @Volatile
    var finished = false

    var startTime = 0L

    /**
     * The failure code of the run (0 on success), stored as the final state's errorCode. Volatile
     * because the failure callbacks run on other threads.
     */
    @Volatile
    var state: Int = 0

    /** The last failure code reported through progressCallback as negative progress; 0 for none. */
    @Volatile
    var progressCode: Int = 0

    /** Why a run failed for lack of storage (file, required and available bytes), when it did. */
    var storageDetails: BackupStorageFailure? = null

    var started = false

    val mainHandler: Handler = Handler(Looper.getMainLooper())
    val coroutineScope: CompletableJob = SupervisorJob()

    /** A finished export: whether it produced a file, and the file (LocalBackupCallback 1). */
    val backupResult = CompletableDeferred<Pair<Boolean, File?>>()

    /**
     * Each update posts a notification for the current request with the new progress value;
     * updates arriving before request is set are dropped.
     */
    val progressCallback = ProgressListener { progress ->
        // A negative value is a failure code (-1 unreadable folder, -5 no backup in it), kept
        // instead of shown as progress.
        if (progress < 0f) {
            progressCode = progress.toInt()
            return@ProgressListener
        }
        val current = request ?: return@ProgressListener
        //回到主线程通知
        mainHandler.post {
            if (finished || isCancelled()) return@post
            val updated = (request ?: current).copy(progress = progress.coerceIn(0f, 0.99f))
            request = updated
            LocalBackupManager.persistState(applicationContext, updated, false)
            showNotification(LocalBackupNotifications.NOTIFICATION_ID, updated)
        }
    }

    /**
     * Creates the per-request directory noBackupFilesDir/local-backup/<id> and starts the task for
     * the kind. Completion is reported only through the callbacks, which set finished. SAVE must
     * not reach here.
     */
    fun startBackup(request: LocalBackupState) {
        val context = applicationContext
        val localBackupDir = File(context.noBackupFilesDir, "local-backup")
        localBackupDir.mkdirs()
        val backupDir = File(localBackupDir, request.id)
        backupDir.mkdirs()
        // Failure codes arrive as Long and are narrowed to Int. doWork treats a code of 0 as
        // success.
        val onFailed: (Long) -> Unit = { failed ->
            state = failed.toInt()
            finished = true
            backupResult.complete(Pair(false, null))
        }
        when (request.kind) {
            LocalBackupKind.EXPORT -> {
                val onSuccess: () -> Unit = {
                    finished = true
                }
                // Cleared before starting so an earlier cancel does not stop this export.
                LocalBackupManager.cancelled = false
                val scope = MainScope()
                // Posts 0 first so the notification shows the export as started.
                progressCallback.onProgress(0f)
                ThreadUtils.executeByIo(BackupTask(backupDir, scope, progressCallback, LocalBackupCallback(this, 1), LocalBackupCallback(this, 0)))
            }

            LocalBackupKind.IMPORT_FILE, LocalBackupKind.IMPORT_DIRECTORY -> {
                // Holds the diagnostics lock, so records from an earlier restore are cleared
                // before any new entry is logged.
                synchronized(RestoreDiagnostics.lock) {
                    RestoreDiagnostics.entries.clear()
                    RestoreDiagnostics.startTime = System.currentTimeMillis()
                    RestoreDiagnostics.isEnabled = true
                    RestoreDiagnostics.log("STARTED", "Restore process started")
                    Log.i(
                        "RestoreDiagnostics",
                        Thread.currentThread().name +
                            ":========== \u5f00\u59cb\u8bb0\u5f55\u6062\u590d\u8bca\u65ad\u4fe1\u606f =========="
                    )
                }
                val onRestoreFinished: (Boolean) -> Unit = { success ->
                    if (!success) {
                        state = -1
                    }
                    finished = true
                    backupResult.complete(Pair(success, null))
                }
                // IMPORT_FILE input is a single file URI. Only names ending in .mbk (any case) are
                // accepted; any other name fails with state -1 and no task starts.
                if (request.kind == LocalBackupKind.IMPORT_FILE) {
                    val context = applicationContext
                    val uri = Uri.parse(request.input)
                    Log.d("BackupPresenter", "restoreByZipFile uri:$uri")
                    RestoreDiagnostics.log("BACKUP_PRESENTER", "BackupPresenter.restoreByZipFile called")
                    val fileName = ImageFileUtils.getFileName(context, uri)
                    Log.d("BackupPresenter", "restoreByZipFile uri:$uri fileName:$fileName")
                    RestoreDiagnostics.log("DOUBLE_CHECK_NAME", "BackupPresenter got fileName: '$fileName'")
                    if (!fileName.endsWith(".mbk", true)) {
                        RestoreDiagnostics.logError("DOUBLE_CHECK_NAME", "FileName does not end with '.mbk'")
                        onRestoreFinished(false)
                    } else {
                        RestoreDiagnostics.logSuccess("DOUBLE_CHECK_NAME", "FileName check passed in BackupPresenter")
                        BackupRestorer.cancelled = false
                        val scope = MainScope()
                        // Progress is split into two steps weighted 0.5 each. The log names
                        // copying the URI into the cache as the first step.
                        val progressSteps = ProgressSteps()
                        progressSteps.loadSteps(listOf(0.5f, 0.5f))
                        RestoreDiagnostics.log("START_COPY_FILE", "Starting to copy URI content to app cache...")
                        ThreadUtils.executeByIo(
                            RestoreTask(
                                backupDir, context, uri, scope, progressCallback,
                                progressSteps, onRestoreFinished, LocalBackupCallback(this@LocalBackupWorker, 0)
                            )
                        )
                    }
                } else {
                    // Wrapped in run so the early returns leave only this branch and still reach
                    // started = true.
                    run {
                        val applicationContext = applicationContext
                        val uri = Uri.parse(request.input)
                        Log.d("BackupPresenter", "restoreByCloudDir uri:$uri")
                        // A null DocumentFile throws here, and doWork's catch turns that into a
                        // failure result.
                        val selectedDir = DocumentFile.fromTreeUri(applicationContext, uri)!!
                        val folderName = selectedDir.name ?: ""
                        val restoreFolder = try {
                            BackupRestorer.findBackupEntry(selectedDir, applicationContext)
                        } catch (cause: Exception) {
                            // Cancellation propagates. Other read errors post -1 progress and end
                            // the restore as failed.
                            if (cause is CancellationException) {
                                throw cause
                            }
                            Log.e(
                                "BackupPresenter",
                                Thread.currentThread().name +
                                    ":Unable to read selected cloud directory localizedMessage:" +
                                    cause.localizedMessage
                            )
                            progressCallback.onProgress(-1f)
                            onRestoreFinished(false)
                            return@run
                        }
                        val restoreFolderName = restoreFolder?.name
                        Log.d(
                            "BackupPresenter",
                            "restoreByCloudDir uri:$uri folderName:$folderName restoreFolderName:$restoreFolderName"
                        )
                        // No restore folder found: posts -5 progress and ends the restore as
                        // failed.
                        if (restoreFolder == null) {
                            progressCallback.onProgress(-5f)
                            onRestoreFinished(false)
                            return@run
                        }
                        BackupRestorer.cancelled = false
                        val scope = MainScope()
                        val progressSteps = ProgressSteps()
                        progressSteps.loadSteps(listOf(0.5f, 0.5f))
                        ThreadUtils.executeByIo(
                            RestoreTask(
                                backupDir, applicationContext, restoreFolder, scope, progressCallback,
                                progressSteps, onRestoreFinished, LocalBackupCallback(this@LocalBackupWorker, 0)
                            )
                        )
                    }
                }
            }

            LocalBackupKind.SAVE -> {
                throw IllegalStateException("Save runs in the worker coroutine")
            }
        }
        // Reached after a task is launched or a restore branch ends early; SAVE throws before this
        // line.
        started = true
    }

    /**
     * Notification errors are logged and swallowed so a progress update never fails the work.
     */
    fun showNotification(notificationId: Int, request: LocalBackupState) {
        val context = applicationContext
        try {
            context.getSystemService(NotificationManager::class.java).notify(
                notificationId,
                LocalBackupNotification.build(context, request)
            )
        } catch (cause: Exception) {
            Log.e(
                "LocalBackup",
                Thread.currentThread().name + ":Notification unavailable localizedMessage:" +
                    cause.localizedMessage
            )
        }
    }
}
