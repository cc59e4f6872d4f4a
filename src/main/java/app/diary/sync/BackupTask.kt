/*
 * Builds an AES-encrypted ZIP of the app's diary data folder on a ThreadUtils background task.
 * doInBackground clears backupDir, reserves disk space through SizeLimitedCache, and collects
 * backup paths plus comment bundles of non-deleted diaries into an exclude filter. It then
 * measures the source and zips it on a zip4j worker thread, polling progress every 100 ms and
 * posting it through scope. onSuccess passes a file to onComplete; a null result means failure or
 * cancellation, and a captured storage failure goes to onFailed. BackupRestorer.restoring aborts
 * the ZIP when a restore begins.
 */
package app.diary.sync

import android.util.Log
import androidx.work.impl.model.l_2
import app.backup2.LocalBackupCallback
import app.diary.content.FileActionTask
import app.common.util.AppContextProvider
import app.progress2.ProgressListener
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.model.ZipParameters
import com.blankj.utilcode.util.ThreadUtils
import com.lp.diary.time.lock.data.cloud.CloudSyncInfoList
import com.lp.diary.time.lock.feature.backup.BackupStorageFailure
import com.lp.diary.time.lock.feature.backup.SizeLimitedCache
import com.lp.diary.time.lock.feature.review.CommentImageStore
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import net.lingala.zip4j.model.enums.EncryptionMethod
import net.lingala.zip4j.progress.ProgressMonitor.Result
import net.lingala.zip4j.progress.ProgressMonitor.State

class BackupTask(
    private val backupDir: File,
    private val scope: CoroutineScope,
    private val progress: ProgressListener,
    private val onComplete: LocalBackupCallback,
    private val onFailed: LocalBackupCallback,
) : ThreadUtils.SimpleTask<File?>() {

    /**
     * Set only in doInBackground's Exception catch; onSuccess reads it to choose onFailed over a
     * plain -1 progress.
     */
    private var backupResult: BackupStorageFailure? = null

    override fun doInBackground(): File? {
        // Empties backupDir of older archives but keeps the directory itself.
        if (backupDir.exists()) {
            val files = backupDir.listFiles()!!
            for (file in files) {
                file.deleteRecursively()
            }
        }

        val dstFile = File(backupDir, "Diary_" + System.currentTimeMillis() + ".mbk")
        val cache = SizeLimitedCache(backupDir)
        val backupPaths = ArrayList<String>()
        try {
            val filesDir =
                AppContextProvider.getApplication().filesDir.absolutePath + File.separator + "LockTimeDiaryData"
            cache.store = FileActionTask(File(filesDir), 5)
            // requiredSpace(0) is just the 64 MB margin, so this first reservation happens before
            // the source size is known.
            cache.ensureCapacity(requiredSpace(0L))
            val collectedFiles = LocalFileHelper.collectBackupFiles()
            val localModel = CloudSyncInfoList.generateLocalModelByDB()
            val vaildDiaryList =
                localModel.syncInfoList.filter { v -> !v.isDeleted() }
            val vaildDiaryMap = vaildDiaryList.associateBy { c -> c.uuid }
            Log.i("LPLog", Thread.currentThread().name + ":" + "vaildDiaryMap vaildDiaryMap:" + vaildDiaryMap + " ")
            backupPaths.addAll(collectedFiles.map { file -> file.absolutePath })
            for (cloudSyncInfo in vaildDiaryMap.values) {
                val review = CommentImageStore.reviewDir(cloudSyncInfo.uuid, false)
                // A diary with no comment time and no review folder has nothing to bundle and adds
                // no path.
                if (cloudSyncInfo.commentUpdateTime <= 0 && !review.exists()) {
                    continue
                }
                // Blocks this background thread until the bundle is built, so its files exist
                // before sizing and zipping; a time of 0 or less is passed as null.
                runBlocking {
                    CommentImageStore.buildBundle(cloudSyncInfo.uuid, cloudSyncInfo.commentUpdateTime.takeIf { it > 0 })
                }
                backupPaths.add(review.absolutePath)
            }
            val backUp2TargetFile: Any? = "backUp2TargetFile dstFile:" + dstFile + "  srcPath:" + filesDir
            Log.i("BackupPresenter", Thread.currentThread().name + ":" + backUp2TargetFile)
            val zipParameters = ZipParameters()
            zipParameters.isEncryptFiles = true
            // The same filter feeds both the ZIP and calculateSize, so the measured size matches
            // what is archived.
            val excludeFilter = l_2(backupPaths, 11, vaildDiaryMap)
            zipParameters.excludeFileFilter = excludeFilter
            zipParameters.encryptionMethod = EncryptionMethod.AES

            val sourceSize = BackupTask.calculateSize(filesDir, excludeFilter, File(filesDir))
            cache.threshold = sourceSize
            // Example: a 500 MB source needs 500 + max(64, 50) = 564 MB free.
            cache.ensureCapacity(requiredSpace(sourceSize))
            ZipFile(dstFile, "locktime2u".toCharArray()).use { zipFile ->
                val monitor = zipFile.progressMonitor
                // Makes addFolder return at once; the loop below polls the monitor until it
                // reports READY.
                zipFile.setRunInThread(true)
                zipFile.addFolder(File(filesDir), zipParameters)
                while (monitor.state != State.READY) {
                    // A restore starting mid-backup cancels the zip4j work; the loop still waits
                    // for READY, then the restoring branch skips the return and the partial file
                    // is deleted.
                    if (BackupRestorer.restoring) {
                        monitor.isCancelAllTasks = true
                    }
                    // Scales 0..100 to 0..1, e.g. 45 becomes 0.45; the value is captured before
                    // launch so each posted update keeps its own percent.
                    val percent = monitor.percentDone / 100f
                    scope.launch {
                        progress.onProgress(percent)
                    }
                    Thread.sleep(100)
                }
                if (!BackupRestorer.restoring) {
                    if (monitor.result != Result.SUCCESS) {
                        // Thrown into the Exception catch below, which records it as a storage
                        // failure.
                        throw monitor.exception ?: IOException("Backup ZIP failed")
                    }
                    return dstFile
                }
            }
            // Reached only when restoring is set once zipping ends.
            dstFile.delete()
            return null
        } catch (e: java.lang.Exception) {
            backupResult = cache.toStorageFailure(e)
            Log.e(
                "BackupPresenter",
                Thread.currentThread().name + ":Local backup failed localizedMessage:" + e.localizedMessage,
            )
            dstFile.delete()
            return null
        } catch (e: Throwable) {
            // Non-Exception throwables still remove the partial archive, then propagate.
            dstFile.delete()
            throw e
        }
    }

    override fun onFail(err: Throwable) {
        // Wraps a non-Exception throwable so its message can be logged.
        val error = err as? Exception ?: Exception(err)
        Log.e(
            "BackupPresenter",
            Thread.currentThread().name + ":Backup worker failed localizedMessage:" + error.localizedMessage,
        )
        progress.onProgress(-1f)
        onComplete.invoke(null)
    }

    override fun onSuccess(result: File?) {
        val backup = result
        if (backup != null) {
            onComplete.invoke(backup)
            return
        }
        val failure = backupResult
        if (failure != null) {
            onFailed.invoke(failure)
        } else {
            // No recorded failure: -2 while a restore is running, otherwise -1.
            progress.onProgress(if (BackupRestorer.restoring) -2f else -1f)
        }
        // onComplete receives null on every failure path, including after onFailed.
        onComplete.invoke(null)
    }

    companion object {
        // Size plus a margin of at least 64 MB, capped at Long.MAX_VALUE.
        private fun requiredSpace(size: Long): Long {
            // Margin is the larger of 64 MB and a tenth of size, e.g. 1 GB gives about 102 MB;
            // coerceAtLeast keeps a negative size from yielding a negative margin.
            val margin = Math.max(64L * 1024 * 1024, size / 10).coerceAtLeast(0L)
            // Saturates instead of overflowing when size is near Long.MAX_VALUE.
            return if (size <= Long.MAX_VALUE - margin) size + margin else Long.MAX_VALUE
        }

        private fun calculateSize(backupRoot: String, excludedItems: l_2, file: File): Long {
            // The root itself is never tested; an excluded file or subtree counts as 0.
            if (file.absolutePath != backupRoot && excludedItems.isExcluded(file)) {
                return 0L
            }
            if (file.isFile) {
                return file.length()
            }
            // An unreadable directory fails the whole backup through the Exception catch.
            val children = file.listFiles() ?: throw IOException("Cannot read backup directory")
            var total = 0L
            for (child in children) {
                val size = calculateSize(backupRoot, excludedItems, child).coerceAtLeast(0L)
                // Saturating sum, so many large children cap at Long.MAX_VALUE rather than
                // wrapping negative.
                total = if (total > Long.MAX_VALUE - size) Long.MAX_VALUE else total + size
            }
            return total
        }
    }
}
