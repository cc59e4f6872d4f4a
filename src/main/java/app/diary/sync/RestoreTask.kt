/*
 * Runs a backup restore as a ThreadUtils SimpleTask, with mode choosing the path. Mode 0 restores
 * from a DocumentFile directory. Mode 1 copies a Uri's archive into tmpDirectory and extracts it.
 * Both paths reserve space in fileTracker before the heavy work, and they keep any failure that
 * fileTracker classifies in backupResult. onSuccess launches on the CoroutineScope to log
 * diagnostics, pass that failure to callback2, report -2 for a cancelled failure and then call
 * backupCompleter. onFail reports -1 and completes with false.
 */
package app.diary.sync

import android.content.Context
import android.net.Uri
import android.util.Log
import app.backup2.LocalBackupCallback
import app.callbacks2.Closeables
import app.dispatch5.MultiTypeHandler
import app.display.ImageFileUtils
import app.display.RestoreDiagnostics
import app.media.MediaSource
import app.progress.ProgressSteps
import app.progress2.ProgressListener
import androidx.documentfile.provider.DocumentFile
import collections.plusSaturated
import collections.withSpaceMargin
import com.lp.diary.time.lock.data.cloud.CloudVersionException
import com.lp.diary.time.lock.feature.backup.BackupStorageFailure
import com.lp.diary.time.lock.feature.backup.SizeLimitedCache
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.io.File
import java.io.IOException

/**
 * 备份恢复任务：mode 0 从本地目录恢复，mode 1 从 Uri 指向的压缩包恢复。
 */
class RestoreTask private constructor(
    private val mode: Int,
    private val tmpDirectory: File,
    private val context: Context,
    private val source: Any,
    private val callback: CoroutineScope,
    private val progressCallback: ProgressListener,
    private val progressListener: ProgressSteps,
    private val backupCompleter: (Boolean) -> Unit,
    private val callback2: LocalBackupCallback,
) : com.blankj.utilcode.util.ThreadUtils.SimpleTask<Any>() {

    /**
     * Mode 0 constructor. Because the type of the third argument fixes the mode, the later casts
     * of source to DocumentFile or Uri always match the mode.
     */
    constructor(
        tmpDirectory: File,
        context: Context,
        cloudBackupInfo: DocumentFile,
        callback: CoroutineScope,
        progressCallback: ProgressListener,
        progressListener: ProgressSteps,
        backupCompleter: (Boolean) -> Unit,
        callback2: LocalBackupCallback,
    ) : this(0, tmpDirectory, context, cloudBackupInfo, callback, progressCallback, progressListener, backupCompleter, callback2)

    /**
     * Mode 1 constructor: source is a Uri pointing at a backup archive.
     */
    constructor(
        tmpDirectory: File,
        context: Context,
        fileUri: Uri,
        callback: CoroutineScope,
        progressCallback: ProgressListener,
        progressListener: ProgressSteps,
        backupCompleter: (Boolean) -> Unit,
        callback2: LocalBackupCallback,
    ) : this(1, tmpDirectory, context, fileUri, callback, progressCallback, progressListener, backupCompleter, callback2)

    /**
     * Size-limited cache over tmpDirectory. Both paths call ensureCapacity on it before copying or
     * restoring, and they turn caught exceptions into a BackupStorageFailure through
     * toStorageFailure.
     */
    private val fileTracker = SizeLimitedCache(tmpDirectory)
    /**
     * Set only in the catch blocks on the background thread and read later in onSuccess. It stays
     * null when nothing threw or when toStorageFailure returned null.
     */
    internal var backupResult: BackupStorageFailure? = null

    /**
     * Both paths return a Boolean, which onSuccess casts back.
     */
    override fun doInBackground(): Any = when (mode) {
        0 -> restoreLocalDirectory()
        else -> restoreFromUri()
    }

    /**
     * Gets files from the DocumentFile through LocalCloudDirHelper.restoreFromCloudDir, reserves
     * capacity for their total length plus a margin, then restores them with
     * BackupRestorer.restoreFromSyncInfo. Any exception yields false with backupResult set from
     * it.
     */
    private fun restoreLocalDirectory(): Boolean {
        try {
            val ctx = context
            val cloudBackupInfo = source as DocumentFile
            val sizeReportingListener = androidx.work.impl.model.x_2(progressCallback, progressListener, false)
            val cloudLocalStorage = fileTracker
            val cloudFilesss = LocalCloudDirHelper.restoreFromCloudDir(
                ctx, cloudBackupInfo, sizeReportingListener, callback, cloudLocalStorage, tmpDirectory
            )
            val archiveSize = Closeables.totalLength(cloudFilesss)
            // 额外预留 max(64MB, 大小的 10%)，相加溢出时取 Long.MAX_VALUE
            val margin = maxOf(64L * 1024 * 1024, archiveSize / 10).coerceAtLeast(0L)
            // Example: for 1,073,741,824 bytes the margin is max(67,108,864, 107,374,182) =
            // 107,374,182, so 1,181,116,006 is requested. For 100 MiB the 64 MiB floor applies.
            // Comparing against Long.MAX_VALUE - margin keeps the sum from overflowing.
            fileTracker.ensureCapacity(
                if (archiveSize <= Long.MAX_VALUE - margin) archiveSize + margin else Long.MAX_VALUE
            )
            val cloudFiles = cloudFilesss
            val restoreCallback = MultiTypeHandler(progressCallback, 10, progressListener)
            // Whatever restoreFromSyncInfo returns becomes the task's result. The finally block
            // still runs afterwards.
            return BackupRestorer.restoreFromSyncInfo(cloudFiles, restoreCallback, callback, cloudLocalStorage)
        } catch (e: Exception) {
            backupResult = fileTracker.toStorageFailure(e)
            val threadName = Thread.currentThread().name + ":"
            Log.e("BackupPresenter", "${threadName}Local directory restore failed localizedMessage:${e.localizedMessage}")
            // Returning false instead of rethrowing routes the outcome through onSuccess rather
            // than onFail, so backupResult reaches callback2 there.
            return false
        } finally {
            // Only the entries inside tmpDirectory are deleted, on success and on failure alike;
            // the directory itself stays.
            if (tmpDirectory.exists()) {
                tmpDirectory.listFiles().forEach { file ->
                    file.deleteRecursively()
                }
            }
        }
    }

    // Error occurred
    override fun onFail(t: Throwable) {
        // Runs when doInBackground throws something the restore paths did not catch. It neither
        // reads backupResult nor writes RestoreDiagnostics.
        val exc = t as? Exception ?: Exception(t)
        val threadName = Thread.currentThread().name + ":"
        Log.e("BackupPresenter", "${threadName}Restore worker failed localizedMessage:${exc.localizedMessage}")
        // Unlike onSuccess, nothing is launched on the scope here, so -1 and false are reported
        // directly on the calling thread.
        progressCallback.onProgress(-1f)
        backupCompleter(false)
    }

    // Success
    override fun onSuccess(result: Any) {
        // The mode 0 and Uri branches below run identical steps in the same order, so a change to
        // one needs the same change in the other.
        val success = result as Boolean
        if (mode == 0) {
            callback.launch {
                if (success) {
                    // Log successful completion
                    RestoreDiagnostics.logSuccess(
                        "RESTORE_COMPLETE",
                        "Data restore completed successfully"
                    )
                    // 调用结束后重置诊断标志
                    synchronized(RestoreDiagnostics) {
                        // Diagnostics recording is switched off only after success; after a
                        // failure isEnabled is left as it was. The lock pairs the reset with its
                        // closing log line.
                        RestoreDiagnostics.isEnabled = false
                        Log.i("RestoreDiagnostics", "${Thread.currentThread().name}:========== 结束记录恢复诊断信息 ==========")
                    }
                } else {
                    // Log failure completion
                    RestoreDiagnostics.logFailure(
                        "RESTORE_COMPLETE",
                        "Data restore completed with failure"
                    )
                }

                val failure = backupResult
                if (failure != null) {
                    // The stored failure is delivered before backupCompleter, so its receiver sees
                    // it before completion is signalled.
                    callback2.invoke(failure)
                }
                // -2 is sent only when the restore failed while BackupRestorer.cancelled is set,
                // which separates a cancel from other failures.
                if (!success && BackupRestorer.cancelled) {
                    progressCallback.onProgress(-2f)
                }
                // Completion comes last. For a cancelled failed restore the caller gets -2 and
                // then false.
                backupCompleter(success)
            }
        } else {
            // Uri 恢复
            callback.launch {
                // Same sequence as mode 0: diagnostics, callback2 with any stored failure, -2 on a
                // cancelled failure, then backupCompleter.
                if (success) {
                    // Log successful completion
                    RestoreDiagnostics.logSuccess(
                        "RESTORE_COMPLETE",
                        "Data restore completed successfully"
                    )
                    // 调用结束后重置诊断标志
                    synchronized(RestoreDiagnostics) {
                        RestoreDiagnostics.isEnabled = false
                        Log.i("RestoreDiagnostics", "${Thread.currentThread().name}:========== 结束记录恢复诊断信息 ==========")
                    }
                } else {
                    // Log failure completion
                    RestoreDiagnostics.logFailure(
                        "RESTORE_COMPLETE",
                        "Data restore completed with failure"
                    )
                }

                val failure = backupResult
                if (failure != null) {
                    callback2.invoke(failure)
                }
                if (!success && BackupRestorer.cancelled) {
                    progressCallback.onProgress(-2f)
                }
                backupCompleter(success)
            }
        }
    }

    /**
     * Clears tmpDirectory and sizes fileTracker from the Uri's reported size. It then copies the
     * archive in, resizes fileTracker from the copied file and restores with
     * BackupRestorer.restoreFromArchive. Returns true only when that call does; a null copy or a
     * caught exception gives false.
     */
    private fun restoreFromUri(): Boolean {
        var restored = false
        // 正常结束时清空目录，异常时只删除目录下的文件
        var finished = false
        try {
            // 1. 清空目录
            ImageFileUtils.clearDirectory(tmpDirectory)

            // 2. Uri → 本地文件
            val fileUri = source as Uri
            val exactZipSize = ImageFileUtils.getFileSizeFromUri(context, fileUri)
            // A negative reported size becomes 0 before it is used as threshold and for
            // ensureCapacity.
            val total = maxOf(0L, exactZipSize)
            // 阈值 = 压缩包大小
            fileTracker.threshold = total
            fileTracker.ensureCapacity(total.withSpaceMargin())

            // The file name embeds the current epoch milliseconds with an .mbk suffix.
            val fileName = "backup_${System.currentTimeMillis()}.mbk"
            val ctx = context
            val copyListener = CopyProgressListener(progressCallback, progressListener)
            val cloudLocalStorage = callback
            val cloudFilesss = tmpDirectory
            // The CoroutineScope and tmpDirectory reach copyUriToFile through these local aliases,
            // along with a CopyProgressListener over both progress objects.
            val localFile = BackupRestorer.copyUriToFile(ctx, fileUri, fileName, copyListener, cloudLocalStorage, cloudFilesss)
            // After a null copy nothing is extracted and backupResult stays null. finished still
            // becomes true, so tmpDirectory is fully cleared and false is returned.
            if (localFile == null) {
                RestoreDiagnostics.logFailure(
                    "COPY_FILE",
                    "syncSaveLocalUri2AppCacheFile returned null"
                )
            } else {
                // 按复制后的文件大小校正阈值
                val sizeLimitedCache = fileTracker
                val cloudFiles = localFile
                // The threshold now uses the copied file's real length instead of the size
                // reported for the Uri.
                val newThreshold = cloudFiles.length()
                sizeLimitedCache.threshold = newThreshold
                val extraReserved = Closeables.estimatedLength(cloudFiles)
                // Twice the estimated length is requested, summed with plusSaturated and widened
                // by withSpaceMargin. For example, an estimate of 500 MB becomes 1000 MB before
                // the margin is added.
                sizeLimitedCache.ensureCapacity(extraReserved.plusSaturated(extraReserved).withSpaceMargin())
                RestoreDiagnostics.logSuccess("COPY_FILE", "File copied successfully to: ${localFile.absolutePath}")
                RestoreDiagnostics.log("START_UNZIP", "Starting to extract ZIP file...")

                val fileOrDirectory = localFile
                val archiveHandler = MediaSource(
                    11, progressCallback, progressListener, false
                )
                restored = BackupRestorer.restoreFromArchive(
                    fileOrDirectory, archiveHandler, callback, sizeLimitedCache, tmpDirectory
                )
            }
            // Reached only when nothing was thrown, whether or not the copy produced a file.
            finished = true
        } catch (e: Exception) {
            if (e is CloudVersionException) {
                // Reported at once on the background thread, before the failure handling below;
                // the task still returns false.
                progressCallback.onProgress(-4f)
            }
            backupResult = fileTracker.toStorageFailure(e)
            // This branch applies only when toStorageFailure gave null and a SecurityException or
            // IOException carries both message markers. It then reports -3 through the scope.
            if (backupResult == null && (e is SecurityException || e is IOException) &&
                e.message.let { msg -> msg != null && msg.contains("externalstorage") && msg.contains("has no access") }) {
                // Log manual system storage permission error
                RestoreDiagnostics.logFailure(
                    "STORAGE_PERMISSION_ERROR",
                    "System storage permission error: ${e.message}"
                )
                val threadName = Thread.currentThread().name + ":"
                Log.e("BackupPresenter", "${threadName}Storage permission exception localizedMessage:${e.localizedMessage}")
                callback.launch {
                    progressCallback.onProgress(-3f)
                }
            } else if (backupResult == null) {
                // Log other exceptions
                RestoreDiagnostics.logFailure(
                    "RESTORE_EXCEPTION",
                    "Exception in restore process: ${e.message}"
                )
                val threadName = Thread.currentThread().name + ":"
                Log.e("BackupPresenter", "${threadName}Restore exception localizedMessage:${e.localizedMessage}")
            }
        } finally {
            if (!finished && tmpDirectory.exists()) {
                tmpDirectory.listFiles().forEach { file ->
                    file.deleteRecursively()
                }
            }
        }
        if (finished) {
            // Runs outside finally, so full clearing happens only on the path that reached
            // finished = true.
            ImageFileUtils.clearDirectory(tmpDirectory)
        }
        return restored
    }
}
