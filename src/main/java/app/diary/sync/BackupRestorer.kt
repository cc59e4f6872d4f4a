/*
 * Restores diary data from backups and prepares downloaded diaries. An archive is validated and
 * extracted on zip4j's own thread while a polling loop turns its percent into weighted progress.
 * Its diary data folder is then copied into the app root and loaded into the database. An already
 * unpacked sync folder goes through the same copy and load path. The shared volatile cancelled
 * flag is checked between stages, inside the extraction loop and in every copy loop. Progress goes
 * out through coroutines launched on the caller's scope, and -1 marks a failed restore.
 */
package app.diary.sync

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Log
import app.callbacks2.Closeables
import app.dispatch5.MultiTypeHandler
import app.common.util.AppContextProvider
import collections.withSpaceMargin
import app.diary.content.DiarySyncRepository
import app.diary.content.CachedFile
import app.diary.content.DiarySyncApplier
import app.dialog2.SingletonFactory
import app.logging.LogHelper
import app.teltador.DispatchingAction
import app.teltador.SwitchCallback
import app.progress.ProgressSteps
import app.media.MediaSource
import androidx.documentfile.provider.DocumentFile
import app.util.TaskRunnable
import com.lp.common.core.bean.FileType
import com.lp.diary.time.lock.data.cloud.CloudPropertyModel
import com.lp.diary.time.lock.data.cloud.DiaryBackupBean
import com.lp.diary.time.lock.data.cloud.DiarySyncRecord
import com.lp.diary.time.lock.feature.backup.BackupValidator
import com.lp.diary.time.lock.feature.backup.SizeLimitedCache
import com.lp.diary.time.lock.feature.sync.CloudIndexParser
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InterruptedIOException
import kotlin.jvm.internal.Ref
import kotlin.math.absoluteValue
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.progress.ProgressMonitor
import org.json.JSONObject

object BackupRestorer {
    @Volatile internal var restoring = false
    @Volatile internal var cancelled = false
    /**
     * Returns the folder itself if its own listing holds a SyncInfoList file. Otherwise, and only
     * when the folder has the one specific name tested below, it checks subdirectories named
     * MomentJournal_CloudData one level down and returns the first whose listing has one. Returns
     * null if nothing matches.
     */
    internal fun findBackupEntry(candidate: DocumentFile, context: Context): DocumentFile? {
        val candidates = DiaryBackupHelper.listCloudDirectory(context, candidate, SingletonFactory(25))
        if (candidates.hasSyncInfoList()) {
            return candidate
        }
        if (candidate.name == "定格日记") {
            for (entry in candidates) {
                if (!entry.isDirectory || entry.name != "MomentJournal_CloudData") continue
                val momentCandidates = DiaryBackupHelper.listCloudDirectory(context, entry.document, SingletonFactory(25))
                if (momentCandidates.hasSyncInfoList()) {
                    return entry.document
                }
            }
        }
        return null
    }
    /**
     * substringAfter returns the whole name when "C_" is absent, so both "SyncInfoList" and
     * "ABC_SyncInfoList2" (reduced to "SyncInfoList2") count; directories never do.
     */
    internal fun ArrayList<FileEntry>.hasSyncInfoList(): Boolean = any {
        !it.isDirectory && it.name.substringAfter("C_").startsWith("SyncInfoList")
    }
    /**
     * Returns true after a full restore and false only when the database load rejects the data. It
     * throws on failed validation, failed extraction, thread interruption or cancellation.
     */
    internal fun restoreFromArchive(
        source: File,
        progress: MediaSource,
        scope: CoroutineScope,
        diaryCache: SizeLimitedCache,
        archiveRoot: File,
    ): Boolean {
        // A timestamped subfolder gives each run a fresh extraction directory under archiveRoot,
        // whose children are all deleted after a successful load.
        val extractPath = "$archiveRoot/${System.currentTimeMillis()}"
        val password = "locktime2u".toCharArray()
        var zipFile = ZipFile(source, password)
        try {
            // Validation runs before anything is written; the zip is closed and the original
            // exception rethrown, a pattern repeated on each failure path below.
            BackupValidator.validate(zipFile)
        } catch (verifyError: Exception) {
            zipFile.close()
            throw verifyError
        }
        val extractDir = File(extractPath)
        if (extractDir.exists()) {
            extractDir.delete()
        }
        extractDir.mkdirs()
        val extractMonitor = zipFile.progressMonitor
        // With run-in-thread set, extractAll returns at once and extraction continues in the
        // background; the loop below polls the monitor until its state is back to READY.
        zipFile.setRunInThread(true)
        try {
            zipFile.extractAll(extractDir.absolutePath)
        } catch (startError: Exception) {
            zipFile.close()
            throw startError
        }
        // Four weighted steps: extraction, copy, database load and cleanup, each finished in that
        // order below.
        val portionMap = ProgressSteps().apply {
            loadSteps(listOf(0.3f, 0.3f, 0.3f, 0.1f))
        }
        var percent = 0f
        // Polls every 100 ms; a cancel request only sets isCancelAllTasks, and the loop keeps
        // waiting until zip4j reaches READY.
        while (extractMonitor.state != ProgressMonitor.State.READY) {
            if (cancelled) {
                extractMonitor.isCancelAllTasks = true
            }
            portionMap.setStepProgress(extractMonitor.percentDone / 100f, 0)
            // coerceAtLeast keeps progress from moving backwards, and an update is sent only on a
            // change of at least 0.01. For example, with percent at 0.15, a new value of 0.155 is
            // held back and percent stays 0.15.
            val progressPercent = portionMap.weightedProgress().coerceAtLeast(percent)
            if ((progressPercent - percent).absoluteValue >= 0.01f) {
                scope.launch { progress.updateProgress(progressPercent) }
                percent = progressPercent
            }
            LogHelper.log("BackupPresenter", "Percentage done: ${extractMonitor.percentDone}")
            LogHelper.log("BackupPresenter", "Current file: ${extractMonitor.fileName}")
            LogHelper.log("BackupPresenter", "Current task: ${extractMonitor.currentTask}")
            try {
                Thread.sleep(100)
            } catch (interrupted: InterruptedException) {
                zipFile.close()
                throw interrupted
            }
        }
        zipFile.close()
        // Cancellation is checked before the result so that a cancelled extraction surfaces as
        // InterruptedIOException rather than as the monitor's error.
        checkCancelled()
        if (extractMonitor.result != ProgressMonitor.Result.SUCCESS) {
            throw extractMonitor.exception ?: IOException("Backup extraction failed")
        }
        // The sync list and review bundles are read from the archive's LockTimeDiaryData folder
        // before it is copied.
        val diaryDataDir = File(extractPath, "LockTimeDiaryData")
        val temp = LocalFileHelper.getOrCreateDirectory("", FileType.ROOT)
        val syncList = LocalFileHelper.readSyncInfoList(diaryDataDir)
        if (syncList != null) {
            LocalFileHelper.readReviewBundles(diaryDataDir, syncList)
        }
        val repository = DiarySyncRepository.getInstance()
        repository.database.runInTransaction(TaskRunnable(24, repository))
        portionMap.setStepProgress(0f, 1)
        // The FloatRef lets CopyStepProgress keep its last value across callbacks; -1 starts below
        // every fraction copyDirectory reports.
        val previousCopyPercent = Ref.FloatRef()
        previousCopyPercent.element = -1f
        val cacheBytes = Closeables.directorySize(diaryDataDir)
        // Cache room for the data folder's size plus margin is reserved before the copy, then
        // reduced to the margin alone once the copy is done.
        diaryCache.ensureCapacity(cacheBytes.withSpaceMargin())
        checkCancelled()
        copyDirectory(diaryDataDir, temp, CopyStepProgress(portionMap, previousCopyPercent, scope, progress, 3))
        diaryCache.ensureCapacity(0L.withSpaceMargin())
        checkCancelled()
        // On a rejected load it logs, reports -1 and returns false, and the extraction folder is
        // left under archiveRoot.
        if (!LocalFileHelper.restoreAllInfoToDb(false, false, diaryDataDir)) {
            Log.e("BackupPresenter", "${Thread.currentThread().name}:restoreAllInfo2DBFromInfoFile 失败（可能是备份数据版本过高） localizedMessage:null")
            scope.launch { progress.updateProgress(-1f) }
            return false
        }
        portionMap.setStepProgress(1f, 2)
        scope.launch { progress.updateProgress(portionMap.weightedProgress()) }
        if (archiveRoot.exists()) {
            archiveRoot.listFiles()!!.forEach { it.deleteRecursively() }
        }
        portionMap.setStepProgress(1f, 3)
        scope.launch { progress.updateProgress(1f) }
        return true
    }
    internal fun downloadDiary(
        diaryUUID: String,
        file: File,
        size: Long,
        callback: ((File) -> Unit)?,
        record: DiarySyncRecord?,
        syncTime: Long?,
    ) {
        // Validation comes first, so invalid content throws before any directory or database work.
        validateDiaryFiles(file, null)
        val appFilesDir = AppContextProvider.context.filesDir.absolutePath
        val fileSep = File.separator
        val diaryPath = "$appFilesDir${fileSep}LockTimeDiaryData$fileSep$diaryUUID"
        val diaryDir = File(diaryPath)
        val parent = diaryDir.parentFile ?: throw IllegalArgumentException("Required value was null.")
        // check throws IllegalStateException when the LockTimeDiaryData parent can be neither
        // found nor created.
        check(parent.isDirectory || parent.mkdirs())
        val repository = DiarySyncRepository.getInstance()
        val download = DownloadAction(diaryUUID, diaryDir, file, size, 0)
        val action = DispatchingAction(callback, 1, file)
        // The ref may be set during the transaction. If the transaction throws, its onFailure
        // runs, any error from that is attached as suppressed, and the original is rethrown;
        // onSuccess runs only after a normal return.
        val ref = Ref.ObjectRef<CachedFile?>()
        try {
            repository.database.runInTransaction(DiarySyncApplier(repository, diaryUUID, record, syncTime, size, ref, download, { if (callback != null) action() }))
        } catch (e: Throwable) {
            try {
                ref.element?.onFailure?.invoke()
            } catch (suppressed: Throwable) {
                e.addSuppressed(suppressed)
            }
            throw e
        }
        ref.element?.onSuccess?.invoke()
    }
    /**
     * Copies source's direct children into target, creating target if needed and overwriting
     * same-named files. Nested folders get a separate callback, so only top-level entries advance
     * onProgress. For example, after the third of four entries it reports 3/4 = 0.75. Cancellation
     * is checked before each entry and before each 64 KiB read.
     */
    internal fun copyDirectory(
        source: File,
        target: File,
        onProgress: (Float) -> Unit,
    ) {
        checkCancelled()
        if (!target.isDirectory && !target.mkdirs()) {
            throw IOException("Cannot create restore directory")
        }
        // listFiles returns null when source is not a readable directory, which is turned into
        // IOException here.
        val files = source.listFiles() ?: throw IOException("Cannot read restore directory")
        files.forEachIndexed { index, sourceFile ->
            checkCancelled()
            val targetFile = File(target, sourceFile.name)
            if (sourceFile.isDirectory) {
                copyDirectory(sourceFile, targetFile, SwitchCallback(9))
            } else {
                FileInputStream(sourceFile).use { input ->
                    FileOutputStream(targetFile).use { output ->
                        val buffer = ByteArray(64 * 1024)
                        while (true) {
                            checkCancelled()
                            val length = input.read(buffer)
                            if (length < 0) break
                            output.write(buffer, 0, length)
                        }
                    }
                }
            }
            onProgress(((index + 1).toFloat() / files.size.coerceAtLeast(1)))
        }
    }
    /**
     * Wipes and recreates destination, then copies the URI into a file named displayName inside
     * it. Returns that file, or null when the stream can't be opened or a cancel is seen; the
     * partial file is deleted on cancel. An IOException resets progress and is rethrown.
     */
    internal fun copyUriToFile(
        context: Context,
        source: Uri,
        displayName: String,
        callback: CopyProgressListener,
        scope: CoroutineScope,
        destination: File,
    ): File? {
        destination.deleteRecursively()
        destination.mkdir()
        val outputFile = File(destination, displayName)
        outputFile.createNewFile()
        scope.launch { ProgressPointZeroOneAction(callback)(this) }
        try {
            // A null cursor, an empty cursor, a missing SIZE column or a query exception all yield
            // 0, meaning the size is unknown.
            val totalBytes = try {
                context.contentResolver.query(source, null, null, null, null)?.use {
                    if (it.moveToFirst()) {
                        val sizeIdx = it.getColumnIndex(OpenableColumns.SIZE)
                        if (sizeIdx != -1) {
                            it.getLong(sizeIdx)
                        } else 0L
                    } else 0L
                } ?: 0L
            } catch (e: Exception) {
                Log.i("BackupPresenter", "${Thread.currentThread().name}:" + "获取文件大小失败: ${e.message}")
                0L
            }
            var fileSizeAssumed = false
            var fileSize = totalBytes
            // For an unknown size, 10 MiB is assumed, replaced by a positive available() estimate
            // when there is one, and progress is mapped into the 0.05 to 0.95 band.
            if (fileSize <= 0L) {
                fileSizeAssumed = true
                scope.launch { ProgressPointZeroTwoAction(callback)(this) }
                fileSize = 10 * 1024 * 1024L
            }
            context.contentResolver.openInputStream(source).use { input ->
                if (input == null) {
                    scope.launch { ProgressMinusOneAction(callback)(this) }
                    return null
                }
                if (fileSizeAssumed) {
                    try {
                        val availableSize = input.available().toLong()
                        if (availableSize > 0L) fileSize = availableSize
                    } catch (e: Exception) {
                        // keep the assumed size
                    }
                }
                scope.launch { ProgressPointZeroFiveAction(callback)(this) }
                FileOutputStream(outputFile).use { output ->
                    var bytesRead: Int
                    var copiedBytes = 0L
                    val buffer = ByteArray(8 * 1024)
                    var lastUpdateTime = System.currentTimeMillis()
                    var progressPercent = 0.05f
                    var lastProgressPercent = progressPercent
                    while (input.read(buffer).also { bytesRead = it } != -1) {
                        if (cancelled) {
                            outputFile.delete()
                            scope.launch { ProgressMinusTwoAction(callback)(this) }
                            return null
                        }
                        output.write(buffer, 0, bytesRead)
                        copiedBytes += bytesRead.toLong()
                        // For an assumed 10 MiB with 5 MiB copied, progress is min(1, 0.5) * 0.9 +
                        // 0.05 = 0.5. For a known 200 KiB with 100 KiB copied it is 0.5, capped at
                        // 0.99 so that 1 is sent only after the stream ends.
                        progressPercent = if (fileSizeAssumed) {
                            (min(1.0, copiedBytes.toDouble() / fileSize) * 0.9f).toFloat() + 0.05f
                        } else {
                            min(0.99f, copiedBytes.toFloat() / fileSize)
                        }
                        progressPercent = max(progressPercent, lastProgressPercent)
                        val currentTime = System.currentTimeMillis()
                        // Updates are throttled to changes of at least 0.01, or to one every 500
                        // ms when progress stalls.
                        if ((progressPercent - lastProgressPercent).absoluteValue >= 0.01f || (currentTime - lastUpdateTime) >= 500L) {
                            scope.launch { callback.onProgress(progressPercent) }
                            lastProgressPercent = progressPercent
                            lastUpdateTime = currentTime
                        }
                    }
                    output.flush()
                }
                scope.launch { callback.onProgress(1f) }
            }
            return outputFile
        } catch (e: IOException) {
            e.printStackTrace()
            scope.launch { resetProgress(callback) }
            throw e
        }
    }
    /**
     * InterruptedIOException is an IOException, so a cancel unwinds through the callers' ordinary
     * I/O error handling.
     */
    internal fun checkCancelled() {
        if (cancelled) {
            throw InterruptedIOException("Restore cancelled")
        }
    }
    /**
     * Restores from an already unpacked folder using two steps: copy with weight 0.9, then load
     * with weight 0.1. With no file whose name starts with SyncInfoList, it reports -3
     * synchronously and returns false.
     */
    internal fun restoreFromSyncInfo(
        backupData: File,
        downloadProgress: MultiTypeHandler,
        scope: CoroutineScope,
        diaryCache: SizeLimitedCache,
    ): Boolean {
        val portionMap = ProgressSteps().apply {
            loadSteps(listOf(0.9f, 0.1f))
        }
        val syncInfoListPath = backupData.listFiles()?.firstOrNull {
            it.name.startsWith("SyncInfoList")
        } ?: run {
            downloadProgress.onProgress(-3.0f)
            return false
        }
        val temp = LocalFileHelper.getOrCreateDirectory("", FileType.ROOT)
        val syncList = LocalFileHelper.readSyncInfoList(backupData)
        if (syncList != null) {
            LocalFileHelper.readReviewBundles(backupData, syncList)
        } else {
            // If readSyncInfoList returns null, the file named exactly SyncInfoList is parsed
            // instead; readText throws if only a suffixed name exists.
            CloudIndexParser.parseSyncInfoList(File(backupData, "SyncInfoList").readText(Charsets.UTF_8))
        }
        val repository = DiarySyncRepository.getInstance()
        repository.database.runInTransaction(TaskRunnable(24, repository))
        val previousProgress = Ref.FloatRef()
        previousProgress.element = -1f
        checkCancelled()
        copyDirectory(backupData, temp, CopyStepProgress(portionMap, previousProgress, scope, downloadProgress, 2))
        // The caller reserved the restored size before the copy, so only headroom is reserved
        // here, as after the archive copy; the sum is capped at Long.MAX_VALUE
        val restoredBytes = 0L
        // With restoredBytes at 0, restoredBytes / 10 is 0, so headroom is 64 MiB and that is the
        // capacity requested.
        val headroom = max(64L * 1024 * 1024, restoredBytes / 10)
        diaryCache.ensureCapacity(if (restoredBytes > Long.MAX_VALUE - headroom) Long.MAX_VALUE else restoredBytes + headroom)
        checkCancelled()
        if (!LocalFileHelper.restoreAllInfoToDb(true, true, backupData)) {
            Log.e("BackupPresenter", "${Thread.currentThread().name}:restoreAllInfo2DBFromInfoFile 失败（可能是备份数据版本过高） localizedMessage:null")
            scope.launch { downloadProgress.onProgress(-1f) }
            return false
        }
        // This value covers only the finished copy step, since the load step is marked done on the
        // next line.
        scope.launch { downloadProgress.onProgress(portionMap.weightedProgress()) }
        portionMap.setStepProgress(1f, 1)
        scope.launch { ProgressOneAction(downloadProgress)(this) }
        return true
    }
    /**
     * Requires a DiaryContent file holding valid JSON with string "property" and "content" fields
     * that both model parsers accept, plus no DiaryContent.pending file, before checking live
     * attachments against updates. Failures throw IllegalArgumentException from require or
     * requireNotNull, or JSONException from parsing.
     */
    internal fun validateDiaryFiles(diaryDir: File, updates: Set<String>?) {
        val diaryFile = File(diaryDir, "DiaryContent")
        require(diaryFile.isFile) { "Downloaded diary content is missing" }
        val text = diaryFile.readText(Charsets.UTF_8)
        val json = JSONObject(text)
        require(json.opt("property") is String && json.opt("content") is String) { "Invalid downloaded diary fields" }
        val diary = requireNotNull(DiaryBackupBean.generateLocalModelByJson(text))
        requireNotNull(CloudPropertyModel.generateModelByJson(diary.property))
        require(!File(diaryDir, "DiaryContent.pending").exists()) {
            "Cloud diary contains a local commit journal"
        }
        LiveAttachments.validateLiveAttachments(diaryDir, updates)
    }
}
