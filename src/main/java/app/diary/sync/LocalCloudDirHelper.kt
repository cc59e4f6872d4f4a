/*
 * Restores diary data from a user-picked document-tree folder into a fresh timestamped work
 * directory and returns that directory. restoreFromCloudDir drives the flow: it lists the folder,
 * imports index records, writes NoteBookSettings and DiaryLocations, copies the newest backup
 * files, extracts D_ archives with unzipFile, then merges media and imports Review_ packages
 * through importReviewArchive. The copy, extraction and polling loops check
 * BackupRestorer.cancelled and turn it into InterruptedIOException, and storage.ensureCapacity is
 * called before each large write. Progress runs from 0 to 0.7 while copying and from 0.7 to 1.0
 * while extracting, posted by actions launched on globalScope. When importDiaryBackup returns a
 * sync index, failures propagate; otherwise most non-cancellation errors are logged and a partial
 * directory is returned.
 */
package app.diary.sync

import android.content.Context
import android.util.Log
import androidx.work.impl.model.x_2
import app.callbacks2.Closeables
import net.lingala.zip4j.ZipFile
import cleanup.delSilently
import collections.plusSaturated
import collections.withSpaceMargin
import com.google.android.gms.internal.auth.h_2
import com.lp.diary.time.lock.data.cloud.CloudSyncInfoList
import com.lp.diary.time.lock.feature.backup.SizeLimitedCache
import com.lp.diary.time.lock.feature.location.LocationArchive
import com.lp.diary.time.lock.feature.review.CommentImageStore
import app.diary.util2.DiaryUtils.Companion.importDiaryBackup
import app.diary.util2.DiaryUtils.Companion.importLocationArchive
import app.diary.util2.DiaryUtils.Companion.mergeReviewsIntoRecords as restoreDiaryMedia
import app.diary.util2.DiaryUtils.Companion.saveSyncInfoList
import androidx.documentfile.provider.DocumentFile
import app.bridge.ItemTransform
import java.io.File
import java.io.IOException
import java.io.InterruptedIOException
import java.security.NoSuchAlgorithmException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.lingala.zip4j.progress.ProgressMonitor
import org.json.JSONException
import app.diary.sync.NotebookSettingsMerger as DarkModeChecker

object LocalCloudDirHelper {

    private const val TAG = "LocalCloudDirHelper"
    /**
     * Password passed to zip4j in unzipFile for D_ archives; review packages are opened in
     * importReviewArchive with a null password instead.
     */
    const val ARCHIVE_PASSWORD = "ARCHIVE_PASSWORD_PLACEHOLDER"
    /**
     * Name prefixes a file must start with to be a restore candidate; D_ and Review_ also feed
     * extractDiaryKey for per-diary deduplication.
     */
    val KNOWN_FILE_NAMES = listOf(
        "SyncInfoList",
        "HeadInfo",
        "LabTagList",
        "TemplateList",
        "MoodList",
        "D_",
        "Review_"
    )

    /**
     * 恢复日记数据
     * @param activity 活动
     * @param selectedDir 选择的云目录
     * @return 恢复目录
     */
    @Throws(IOException::class, NoSuchAlgorithmException::class, JSONException::class)
    fun restoreFromCloudDir(
        activity: Context,
        selectedDir: DocumentFile,
        displayInfo: x_2,
        globalScope: CoroutineScope,
        storage: SizeLimitedCache,
        baseRestorePath: File
    ): File {
        // 1. 清理并创建基础恢复目录
        baseRestorePath.deleteRecursively()
        // The base path is wiped first so files from an earlier restore never mix into this one.
        baseRestorePath.mkdir()

        // 更新进度
        globalScope.launch {
            // Progress updates are fire-and-forget launches, so this method does not wait for them
            // and their order against later updates is up to the scope.
            ProgressPointZeroOneWorkAction(displayInfo)(this)
        }

        // 初始化临时目录
        val tempZipDir = File(baseRestorePath, "CloudDir_${System.currentTimeMillis()}")
        // The millisecond timestamp makes the name unique per run; the delete only matters if a
        // directory with that name already exists.
        tempZipDir.deleteRecursively()
        tempZipDir.mkdirs()

        val restoreDir = tempZipDir

        // 2. 验证并获取目录内所有文件
        if (!selectedDir.canRead() || !selectedDir.isDirectory) {
            throw IOException("Cannot read selected backup directory")
        }
        // The lambda lets the listing stop early once the restore is cancelled.
        val cloudEntries = DiaryBackupHelper.listCloudDirectory(activity, selectedDir) { BackupRestorer.cancelled }
        val backupFiles = cloudEntries.map { it.document }

        if (backupFiles.isEmpty()) {
            throw IOException("Selected backup directory is empty")
        }

        val diaryValues = toRestoreItems(activity, cloudEntries)
        // Every entry named SyncIndexes must be a directory, otherwise the whole restore fails
        // before anything is imported.
        val indexDirs = cloudEntries
            .filter { it.name == "SyncIndexes" }
            .onEach { entry ->
                if (!entry.isDirectory) {
                    throw IOException("Diary index path is not a directory")
                }
            }
        // indexValues stays null when there is no SyncIndexes entry, otherwise it holds the
        // non-directory records from every such folder, flattened into one list.
        val indexValues = indexDirs
            .takeIf { it.isNotEmpty() }
            ?.flatMap { indexEntry ->
                toRestoreItems(
                    activity,
                    DiaryBackupHelper.listCloudDirectory(activity, indexEntry.document) { BackupRestorer.cancelled }
                )
            }

        // 3. 处理日记索引内日记数据
        val syncInfoList = importDiaryBackup(diaryValues, indexValues, restoreDir, ItemTransform(9))
        // A non-null result switches the rest of the method to strict mode: copy, extraction and
        // general errors are rethrown instead of logged.
        syncInfoList?.let { saveSyncInfoList(it, restoreDir) }

        val noteBookSettingsEntries = cloudEntries.filter {
            !it.isDirectory && it.name != null && h_2.t(it.name, "NoteBookSettings")
        }
        // Each matching entry becomes a summary with a lazy stream opener, so nothing is read
        // until serialize pulls it.
        val noteBookSettings = noteBookSettingsEntries.map { entry->
            SourceSummary(entry.name, entry.modifiedTime, entry.sizeBytes, OpenInputStreamAction(activity, entry, 0))
        }
        val noteBookSettingsBytes = DarkModeChecker.serialize(noteBookSettings) { BackupRestorer.cancelled }.toJson().toByteArray()
        // Space is checked with a margin before the bytes are written, so a full disk fails here
        // rather than leaving a truncated file.
        storage.ensureCapacity(noteBookSettingsBytes.size.toLong().withSpaceMargin())
        File(restoreDir,"NoteBookSettings").writeBytes(noteBookSettingsBytes)
        // Locations are imported from the same top-level records and stored as JSON in
        // DiaryLocations next to NoteBookSettings.
        val locationArchive = importLocationArchive(diaryValues, ItemTransform(10))
        val locationBytes = LocationArchive.ADAPTER.toJson(locationArchive).toByteArray()
        storage.ensureCapacity(locationBytes.size.toLong().withSpaceMargin())
        File(restoreDir,"DiaryLocations").writeBytes(locationBytes)

        try {
            // 4. 筛选符合条件的目标文件（系统前缀 + D_/Review_ 文件）
            val candidateFiles = backupFiles
                .filter { doc ->
                    doc.isFile && run {
                        val name = doc.name
                        // NoteBookSettings entries are excluded here because they were already
                        // merged and written to restoreDir above.
                        if (name != null && h_2.t(name, "NoteBookSettings")) {
                            return@run false
                        }
                        // A file is kept when its name begins with any KNOWN_FILE_NAMES prefix;
                        // unnamed documents are dropped.
                        name != null && KNOWN_FILE_NAMES.any { prefix -> name.startsWith(prefix) }
                    }
                }
                // 若已有同步索引，跳过 SyncInfoList 与评论包
                .filterNot { doc ->
                    syncInfoList != null && (
                            h_2.t(doc.name ?: "", "SyncInfoList")
                                    || doc.name?.startsWith("Review_") == true
                            )
                }
            // Only one D_ or Review_ file per key survives, the one with the latest lastModified;
            // files without such a key are all kept.
            val targetFiles = candidateFiles.selectLatestPerDiary({ it.name }, { it.lastModified() })

            Log.i(TAG, "${Thread.currentThread().name}:找到符合条件的文件数量: ${candidateFiles.size}, 选择恢复: ${targetFiles.size}")

            // 无目标文件直接返回
            if (targetFiles.isEmpty() && syncInfoList == null) {
                // With nothing to copy and no sync index, the run is reported complete and returns
                // an empty work directory.
                globalScope.launch {
                    ProgressOneWorkStepAction(displayInfo)(this)
                }
                return restoreDir
            }

            // 5. 计算所需空间（饱和求和，避免溢出）
            var totalZipSize = 0L
            targetFiles.forEach { doc ->
                val size = doc.length().coerceAtLeast(0)
                // Saturating sum: once adding a size would pass Long.MAX_VALUE, the total sticks
                // at Long.MAX_VALUE instead of wrapping negative; negative lengths count as 0.
                totalZipSize = if (totalZipSize > Long.MAX_VALUE - size) Long.MAX_VALUE else totalZipSize + size
            }
            storage.threshold = totalZipSize
            val threshold = storage.threshold
            // Margin is the larger of 64 MiB and a tenth of the threshold; for 1 GiB of files that
            // is about 102 MiB, for 100 MiB it is 64 MiB.
            val margin = maxOf(64L * 1024 * 1024, threshold / 10).coerceAtLeast(0)
            // Threshold plus margin, again capped at Long.MAX_VALUE.
            storage.ensureCapacity(if (threshold > Long.MAX_VALUE - margin) Long.MAX_VALUE else threshold + margin)

            // 6. 复制目标文件到工作目录
            val totalFiles = targetFiles.size
            val allZipFiles = mutableListOf<File>()
            val reviewZipFiles = mutableListOf<File>()

            targetFiles.forEachIndexed { index, it ->
                if (BackupRestorer.cancelled) throw InterruptedIOException("Restore cancelled")

                // Index files are copied under their bare prefix, so a file such as SyncInfoList_2
                // lands as SyncInfoList and later reads by fixed name find it; if several share a
                // prefix, the one copied last replaces the rest.
                val acqTag = when {
                    it.name?.startsWith("SyncInfoList") == true -> "SyncInfoList"
                    it.name?.startsWith("LabTagList") == true -> "LabTagList"
                    it.name?.startsWith("TemplateList") == true -> "TemplateList"
                    it.name?.startsWith("MoodList") == true -> "MoodList"
                    it.name?.startsWith("HeadInfo") == true -> "HeadInfo"
                    else -> null
                }

                val zipFile = copyCloudFile(activity, it, restoreDir, acqTag)

                // In strict mode a missing copy aborts the restore; otherwise a null result is
                // silently skipped.
                if (syncInfoList != null && (zipFile == null || !zipFile.isFile)) {
                    throw IOException("Cannot copy cloud directory file: ${it.name}")
                }

                val fileName = it.name
                when {
                    fileName?.startsWith("D_") == true -> {
                        zipFile?.let { allZipFiles.add(it) }
                    }

                    fileName?.startsWith("Review_") == true -> {
                        zipFile?.let { reviewZipFiles.add(it) }
                    }
                }

                // Copying covers the first 70% of progress; with 4 files, the second one finished
                // reports 2/4 × 0.7 = 0.35.
                val progress = (index+1).toFloat() / totalFiles * 0.7f
                globalScope.launch {
                    ProgressParamWorkAction(displayInfo, progress)(this)
                }
                Log.i(TAG, "${Thread.currentThread().name}:已复制文件: ${index+1}/${totalFiles}, 进度: ${progress*100}%")
            }

            // 7. 解压日记 zip 到工作目录
            var zipBytes = 0L
            (allZipFiles + reviewZipFiles).forEach { file ->
                val size = Closeables.fileSize(file).coerceAtLeast(0)
                zipBytes = if (zipBytes > Long.MAX_VALUE - size) Long.MAX_VALUE else zipBytes + size
            }
            // Reserves the current directory size plus the zip bytes counted twice, using
            // saturating additions.
            val totalSize = Closeables.directorySize(restoreDir).plusSaturated(zipBytes.plusSaturated(zipBytes))
            storage.ensureCapacity(totalSize.withSpaceMargin())
            if (allZipFiles.isNotEmpty()) {
                Log.i(TAG, "${Thread.currentThread().name}:开始解压${allZipFiles.size}个日记zip文件")
                val zipsCount = allZipFiles.size
                var unzippedCount = 0
                allZipFiles.forEach { zipFile ->
                    if (BackupRestorer.cancelled) throw InterruptedIOException("Restore cancelled")
                    try {
                        unzipFile(zipFile,restoreDir)
                        unzippedCount++
                        val endProgress = unzippedCount.toFloat() / zipsCount * 0.3f + 0.7f
                        globalScope.launch {
                            ProgressParamWorkRetryAction(displayInfo, endProgress)(this)
                        }
                        // The archive is deleted only after a successful extraction, so a failed
                        // one stays in the directory.
                        delSilently(zipFile)
                        Log.i(TAG, "${Thread.currentThread().name}:已解压文件: $unzippedCount/$zipsCount, 总进度: ${endProgress * 100}%")
                    } catch (e: Exception) {
                        // Strict mode and cancellation rethrow; any other failure skips just this
                        // archive and the loop continues.
                        if (syncInfoList != null) throw e
                        if (e is InterruptedIOException || Closeables.isCancellation(e)) throw e
                        Log.e(TAG, "${Thread.currentThread().name}:解压文件失败: ${zipFile.name}, 错误: ${e.message} localizedMessage:null")
                        e.printStackTrace()
                    }
                }
            }
            // With a sync index, media is merged into the records, space is rechecked against the
            // directory size via the callback, and the result overwrites the saved SyncInfoList.
            syncInfoList?.let { source ->
                restoreDiaryMedia(source, diaryValues, restoreDir, ItemTransform(11)) {
                    storage.ensureCapacity(Closeables.directorySize(restoreDir))
                }.let { saveSyncInfoList(it, restoreDir) }
            }
            // Review packages are accepted only for diaries listed in SyncInfoList; if that file
            // is missing or unparsable the set is empty, so every review import is then rejected
            // and logged.
            val sourceDiaryIds = runCatching {
                CloudSyncInfoList.generateLocalModelByJson(
                    File(restoreDir, "SyncInfoList").readText()
                )?.syncInfoList
                    ?.map { CommentImageStore.normalizeUuid(it.uuid) }
                    ?.toSet()
                    ?: emptySet()
            }.getOrElse { error ->
                Log.e(TAG, "${Thread.currentThread().name}:无法读取评论恢复索引"
                        + " localizedMessage:${(error as? Exception ?: Exception(error)).localizedMessage}")
                emptySet<String>()
            }
            // Packages are imported newest first; each import replaces that diary's ReviewData
            // folder.
            reviewZipFiles.sortedByDescending { it.lastModified() }.forEach { file ->
                try {
                    importReviewArchive(file, restoreDir, sourceDiaryIds)
                    delSilently(file)
                } catch (error: Exception) {
                    if (error is InterruptedIOException || Closeables.isCancellation(error)) throw error
                    Log.e(TAG, "${Thread.currentThread().name}:解压评论文件失败: ${file.name}"
                            + " localizedMessage:${error.localizedMessage}")
                }
            }

            // 8. 更新进度：完成
            globalScope.launch {
                ProgressOneWorkStepAction(displayInfo)(this)
            }
            Log.i(TAG, "${Thread.currentThread().name}:文件处理完成，目标目录: ${restoreDir.absolutePath}")
            return restoreDir

        } catch (e: Exception) {
            // In strict mode every error propagates; otherwise cancellation and storage failures
            // still do, and only remaining errors are logged, reported as -1 progress and answered
            // with the partial directory.
            if (syncInfoList != null) throw e
            // 错误处理：记录错误并更新进度
            if (e is InterruptedIOException || Closeables.isCancellation(e) || storage.toStorageFailure(e) != null) throw e
            Log.e(TAG, "${Thread.currentThread().name}:处理文件时发生错误: ${e.message} localizedMessage:null")
            e.printStackTrace()
            globalScope.launch {
                ProgressMinusOneWorkAction(displayInfo)(this)
            }
            return restoreDir
        }
    }

    /**
     * Directories are dropped; each file becomes a record keyed by its document URI with a lazy
     * stream opener.
     */
    fun toRestoreItems(
        activity: Context,
        entries: List<FileEntry>
    ): List<SourceRecord> = entries.mapNotNull { entry ->
        entry.takeUnless { it.isDirectory }?.let { item->
            SourceRecord(item.document.uri.toString(), item.name, item.modifiedTime, item.sizeBytes, OpenInputStreamAction(activity, item, 1))
        }
    }

    /**
     * 复制云目录文件到工作目录
     */
    @Throws(IOException::class)
    fun copyCloudFile(activity: Context, file: DocumentFile, unzipDir: File, name: String?): File? {
        // Unreadable entries or non-files yield null without touching the work directory.
        if (!file.canRead() || !file.isFile) return null

        // An explicit name wins over the document's own name; with neither, the copy is skipped.
        val fileName = name ?: file.name ?: return null
        val targetFile = File(unzipDir, fileName)
        try {
            file.uri.let { sourceUri ->
                activity.contentResolver.openInputStream(sourceUri)?.use { inputStream ->
                    targetFile.outputStream().use { outputStream ->
                        val buffer = ByteArray(64 * 1024)
                        while (true) {
                            // Cancellation is checked before every 64 KiB chunk, so a large copy
                            // stops within one chunk.
                            if (BackupRestorer.cancelled) throw InterruptedIOException("Restore cancelled")
                            val bytesRead = inputStream.read(buffer)
                            if (bytesRead < 0) break
                            outputStream.write(buffer, 0, bytesRead)
                        }
                    }
                }
            }
            Log.i(TAG, "${Thread.currentThread().name}:成功复制文件: $fileName")
            return targetFile
        } catch (e: Exception) {
            // Cancellation is rethrown; any other failure is logged and yields null, possibly
            // leaving a partial target file behind.
            if (e is InterruptedIOException || Closeables.isCancellation(e)) throw e
            Log.e(TAG,"${Thread.currentThread().name}:复制文件失败: ${file.uri} -> ${targetFile.absolutePath}, " +
                    "错误: ${e.message}"+" localizedMessage:null")
        }
        return null
    }

    /**
     * 按日记留下最新备份：同名只恢复修改时间最新的一份
     */
    fun <T> List<T>.selectLatestPerDiary(nameOf: (T) -> String?, modifiedOf: (T) -> Long): List<T> {
        // Maps each diary key to the index and time of its newest item seen so far.
        val latestIndexes = mutableMapOf<String, IndexedValue<Long>>()
        forEachIndexed { index, doc ->
            val diaryId = extractDiaryKey(nameOf(doc)) ?: return@forEachIndexed
            val doc2 = IndexedValue(index, modifiedOf(doc))
            val currentLatest = latestIndexes[diaryId]
            // Strict greater-than keeps the first item on equal times; for keys with times 5 then
            // 9, index of the 9 wins.
            if (currentLatest == null || doc2.value > currentLatest.value) {
                latestIndexes[diaryId] = doc2
            }
        }

        return filterIndexed { index, entry ->
            val diaryId = extractDiaryKey(nameOf(entry))
            // Second pass keeps original order: keyless items always, keyed items only at their
            // winning index.
            if (diaryId == null) true else latestIndexes[diaryId]?.index == index
        }
    }

    /**
     * 从日记或评论备份文件名提取日记标识，用于同名去重
     */
    fun extractDiaryKey(name: String?): String? {
        // Key length is the prefix plus eight characters: D_12345678_x.zip gives D_12345678,
        // Review_12345678_x gives Review_12345678.
        val keyLength = when {
            name == null -> return null
            name.startsWith("D_") -> 10
            name.startsWith("Review_") -> 15
            else -> return null
        }
        // Names shorter than the key length produce null, so such files escape deduplication.
        return if (name.length < keyLength) null else name.take(keyLength)
    }

    fun unzipFile(backEndEncrypted: File, outputDir: File) {
        ZipFile(backEndEncrypted, ARCHIVE_PASSWORD.toCharArray()).use { zip ->
            val monitor = zip.progressMonitor
            // Extraction runs on zip4j's own thread, letting this loop poll the monitor every 100
            // ms and raise the cancel flag when a restore is cancelled.
            zip.setRunInThread(true)
            zip.extractAll(outputDir.absolutePath)
            while (monitor.state != ProgressMonitor.State.READY) {
                if (BackupRestorer.cancelled) monitor.isCancelAllTasks = true
                Log.i(TAG, "${Thread.currentThread().name}:解压进度: ${monitor.percentDone}%, 当前文件: ${monitor.fileName}")
                Thread.sleep(100)
            }
            zip.close()
            // Cancellation is checked after the monitor is READY, so a cancelled run throws even
            // if extraction finished.
            if (BackupRestorer.cancelled) throw InterruptedIOException("Restore cancelled")
            if (monitor.result == ProgressMonitor.Result.SUCCESS) {
                Log.i(TAG,"${Thread.currentThread().name}:成功解压文件: ${backEndEncrypted.name}")
            } else {
                // Any non-success result throws the monitor's exception when present, or a generic
                // IOException.
                throw monitor.exception ?: IOException("解压文件失败: ${backEndEncrypted.name}")
            }
        }
    }

    fun importReviewArchive(zipFile: File, workDir: File, sourceDiaryIds: Set<String>) {
        // nanoTime gives each import its own scratch directory, removed in the finally block on
        // success and failure alike.
        val importDir = File(workDir, "review_import_" + System.nanoTime())
        check(importDir.mkdirs()) { "无法创建评论解压目录" }
        try {
            // The package is validated before anything is extracted.
            CommentImageStore.validatePackage(zipFile)
            ZipFile(zipFile, null).use { it.extractAll(importDir.absolutePath) }
            val contentFile = File(importDir, "ReviewContent")
            require(contentFile.isFile) { "评论包缺少 ReviewContent" }
            val bundle = CommentImageStore.parseBundle(
                json = contentFile.readText(Charsets.UTF_8),
                expectedDiaryUuid = null
            )
            // The bundle's diary id must appear in the sync index, otherwise the package is
            // rejected and its caller logs the error.
            require(bundle.diaryUuid in sourceDiaryIds) {
                "评论包在同步索引中不存在"
            }
            val targetDataDir = File(File(workDir, "ReviewData"), bundle.diaryUuid)
            // Existing review data for this diary is removed first, so the folder holds only this
            // package's content.
            if (targetDataDir.exists()) targetDataDir.deleteRecursively()
            check(targetDataDir.mkdirs()) { "无法创建评论恢复目录" }
            contentFile.copyTo(File(targetDataDir, "ReviewContent"), overwrite = true)
            // Only image names that pass isValidImageName are copied, each once; names listed
            // without an extracted file are skipped.
            bundle.comments
                .mapNotNull { comment ->
                    comment.imageName.takeIf(CommentImageStore::isValidImageName)
                }
                .distinct()
                .forEach { imageName ->
                    val sourceImage = File(importDir, imageName)
                    if (sourceImage.isFile) {
                        sourceImage.copyTo(
                            File(targetDataDir, imageName),
                            overwrite = true
                        )
                    }
                }
        } finally {
            importDir.deleteRecursively()
        }
    }
}
