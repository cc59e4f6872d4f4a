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
 * Runs a local backup save, export or restore as a WorkManager job. SAVE runs inside this
 * coroutine; the other kinds start a task and then poll the finished flag that the task callbacks
 * set.
 */
class LocalBackupWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    /**
     * Always shows the idle notification state; the request-specific notification is posted from
     * doWork.
     */
    override suspend fun getForegroundInfo(): ForegroundInfo =
        withContext(Dispatchers.Main.immediate) {
            ForegroundInfo(
                LocalBackupNotifications.NOTIFICATION_ID,
                LocalBackupNotification.build(applicationContext, LocalBackupNotifications.idleState())
            )
        }

    override suspend fun doWork(): Result = withContext(Dispatchers.Main.immediate) {
        val request = inputData.localBackupState()
        // Stored before any progress is posted, because progressCallback drops updates while
        // request is null.
        this@LocalBackupWorker.request = request
        startTime = System.currentTimeMillis()
        try {
            setProgress(request.toLocalBackupWorkProgressData())
            showNotification(LocalBackupNotifications.NOTIFICATION_ID, request)
            when (request.kind) {
                LocalBackupKind.SAVE -> {
                    // SAVE completes inside runBackupAsync, which returns (saved, null).
                    val saved = runBackupAsync(this@LocalBackupWorker, request) as Pair<*, *>
                    if (saved.first == true) Result.success(Data.EMPTY) else Result.failure(Data.EMPTY)
                }
                LocalBackupKind.EXPORT, LocalBackupKind.IMPORT_FILE,
                LocalBackupKind.IMPORT_DIRECTORY -> {
                    // Reset before starting, because the callbacks only ever set finished to true.
                    finished = false
                    startBackup(request)
                    // Poll every 300 ms until a success or failure callback sets finished; if the
                    // worker is cancelled, the loop stops on isActive or delay throws.
                    while (isActive) {
                        if (finished) {
                            break
                        }
                        delay(300)
                    }
                    // state stays 0 on success. onFailed stores its code and a failed restore
                    // stores -1, so only a nonzero state counts as failure.
                    if (state != 0) {
                        Result.failure(Data.EMPTY)
                    } else {
                        Result.success(Data.EMPTY)
                    }
                }
            }
        } catch (throwable: Throwable) {
            // Cancellation is rethrown so WorkManager records the job as cancelled, not failed;
            // any other error becomes a failure result.
            if (throwable is CancellationException || !isActive) {
                throw throwable
            }
            Result.failure(Data.EMPTY)
        }
    }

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

    var finished = false

    var startTime = 0L

    /**
     * Volatile so the polling loop in doWork sees a code written by a failure callback.
     */
    @Volatile
    var state: Int = 0

    var restoreProgress: BackupStorageFailure? = null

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
        val current = request ?: return@ProgressListener
        //回到主线程通知
        mainHandler.post {
            showNotification(LocalBackupNotifications.NOTIFICATION_ID, current.copy(progress = progress))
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
                // Locks on the diagnostics object, so records from an earlier restore are cleared
                // before any new entry is logged.
                synchronized(RestoreDiagnostics) {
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
