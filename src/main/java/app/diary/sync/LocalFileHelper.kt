/*
 * Manages diary data on disk under the app's files directory. It finds each diary's directory and
 * promotes or discards backup copies, writes files in stages so a crash leaves recoverable
 * S_N1_/S_O1_ copies, and reads diary content while comparing it with the database row. It also
 * gathers metadata files into a backup set and restores them into the database. Readers go through
 * findFileWithRecovery, which repairs copies left by writeAtomicFile. Any DIARY_ROOT lookup
 * through getOrCreateDirectory runs resolveDiaryDirectory, so even a read can move or delete
 * files.
 */
package app.diary.sync

import app.util.Helpers
import app.media.util.FileMoveUtils
import app.common.util.AppContextProvider
import app.diary.util.DiaryHelper
import app.sticker.CursorColumns
import app.notebook.NotebookRepository
import app.notebook.NotebookArchive
import app.diary.content.CachedFile
import app.diary.content.DiarySyncRepository
import app.coroutine.SafeLazy
import app.feature.AppBridge
import app.util6.ErrorReporter
import app.bridge2.DiaryRepository
import com.lp.common.core.bean.FileType
import com.lp.diary.time.lock.application.LockTimeApplication
import com.lp.diary.time.lock.data.cloud.CloudErrorChecker
import com.lp.diary.time.lock.data.cloud.CloudHeadInfo
import com.lp.diary.time.lock.data.cloud.CloudLabTagList
import com.lp.diary.time.lock.data.cloud.CloudMoodList
import com.lp.diary.time.lock.data.cloud.CloudPropertyModel
import com.lp.diary.time.lock.data.cloud.CloudSyncInfoList
import com.lp.diary.time.lock.data.cloud.CloudTemplateList
import com.lp.diary.time.lock.data.cloud.CloudVersionException
import com.lp.diary.time.lock.data.cloud.DiaryBackupBean
import com.lp.diary.time.lock.data.cloud.DiarySyncRecord
import com.lp.diary.time.lock.database.AppDatabase
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.location.LocationArchive
import com.lp.diary.time.lock.feature.location.LocationArchiveParser
import com.lp.diary.time.lock.feature.location.LocationRepository
import com.lp.diary.time.lock.feature.review.DiaryCommentBundle
import com.lp.diary.time.lock.feature.review.CommentImageStore
import com.lp.diary.time.lock.feature.sync.CloudIndexParser
import com.lp.diary.time.lock.feature.sync.DiarySyncBuckets
import com.lp.diary.time.lock.feature.home.LazyHomeProvider
import java.io.File
import java.io.FileOutputStream
import kotlin.Pair
import org.json.JSONObject

object LocalFileHelper {

    // resolveDiaryDirectory: Resolve where a diary lives on disk by checking canonical and fallback paths.
    fun resolveDiaryDirectory(uuid: String, deleteOthers: Boolean): String {
        // The canonical directory is rootPath/uuid; the other three paths are candidate backup
        // locations for the same uuid.
        val canonicalPath = CursorColumns.rootPath() + File.separator + uuid
        val newBackupPath = CursorColumns.backupPath(uuid)
        val mediumBackupPath = CursorColumns.syncBackupPath(uuid)
        val oldBackupPath = CursorColumns.legacyBackupPath(uuid)
        // An existing canonical directory always wins. With deleteOthers the backup copies are
        // removed; otherwise they are left untouched. deleteDiaryDirectory passes true and
        // getDiaryDirectoryPath passes false.
        if (File(canonicalPath).exists()) {
            if (deleteOthers) {
                FileMoveUtils.deleteFile(File(newBackupPath))
                FileMoveUtils.deleteFile(File(mediumBackupPath))
                FileMoveUtils.deleteFile(File(oldBackupPath))
            }
            return canonicalPath
        }
        // The copy to promote is chosen by comparing each backup's DiaryContent with the database
        // row. Example: DB "abc", new "abc", old "xyz" promotes the new copy. If both or neither
        // match, the serialized property JSON decides, and then whichever backup parsed.
        if (File(newBackupPath).exists()) {
            val newBackupModel = readBackupBean(File(newBackupPath))
            val oldBackupModel = readBackupBean(File(oldBackupPath))
            val db = AppDatabase.getInstance(LockTimeApplication.getAppContext()!!).diaryDao()
            val diaryBean = DiaryRepository.findByUuid(db, uuid).firstOrNull()
            // With no matching diary row nothing is moved. The cleanup below then deletes every
            // backup, and the canonical path is returned even though it does not exist.
            if (diaryBean != null) {
                if (diaryBean.richContent == (newBackupModel?.content) && diaryBean.richContent != oldBackupModel?.content) {
                    FileMoveUtils.moveFile(File(newBackupPath), File(canonicalPath))
                } else if (diaryBean.richContent != (newBackupModel?.content) && diaryBean.richContent == oldBackupModel?.content) {
                    FileMoveUtils.moveFile(File(oldBackupPath), File(canonicalPath))
                } else {
                    val property = CloudPropertyModel.generateModelJson(CloudPropertyModel.generateModelByDiary(diaryBean))
                    if (newBackupModel?.property == property) {
                        FileMoveUtils.moveFile(File(newBackupPath), File(canonicalPath))
                    } else if (oldBackupModel?.property == property) {
                        FileMoveUtils.moveFile(File(oldBackupPath), File(canonicalPath))
                    } else if (newBackupModel != null) {
                        FileMoveUtils.moveFile(File(newBackupPath), File(canonicalPath))
                    } else if (oldBackupModel != null) {
                        FileMoveUtils.moveFile(File(oldBackupPath), File(canonicalPath))
                    }
                }
            }
        } else if (File(oldBackupPath).exists()) {
            FileMoveUtils.moveFile(File(oldBackupPath), File(canonicalPath))
        }
        // Runs on every non-canonical branch, so any backup not moved above is discarded. The
        // returned path exists only if a move happened.
        FileMoveUtils.deleteFile(File(newBackupPath))
        FileMoveUtils.deleteFile(File(mediumBackupPath))
        FileMoveUtils.deleteFile(File(oldBackupPath))
        return canonicalPath
    }

    // findFileWithRecovery: Return a file, recovering it from its S_N1_/S_O1_ copies if needed.
    fun findFileWithRecovery(baseDir: File?, fileName: String): File? {
        // If the target is missing, the S_N1_ copy (the newer write) is preferred over S_O1_ (the
        // previous file). Both prefixed copies are deleted afterwards even when the target already
        // existed. The result is null only when no variant was found.
        val target = File(baseDir, fileName)
        if (!target.exists()) {
            if (File(baseDir, "S_N1_$fileName").exists()) {
                FileMoveUtils.renameFile(File(baseDir, "S_N1_$fileName"), fileName)
            } else if (File(baseDir, "S_O1_$fileName").exists()) {
                FileMoveUtils.renameFile(File(baseDir, "S_O1_$fileName"), fileName)
            }
        }
        FileMoveUtils.deleteFile(File(baseDir, "S_N1_$fileName"))
        FileMoveUtils.deleteFile(File(baseDir, "S_O1_$fileName"))
        return if (target.exists()) target else null
    }

    // ensureDiaryRoot: Ensure the diary root directory exists for a diary.
    fun ensureDiaryRoot(diaryUUID: String) {
        // Goes through the resolving path, so backup promotion and cleanup for this uuid happen
        // before mkdirs.
        getOrCreateDirectory(diaryUUID, FileType.DIARY_ROOT)
    }

    // deleteDiaryDirectory: Delete a diary directory.
    fun deleteDiaryDirectory(uuid: String) {
        // Resolving with deleteOthers=true clears the backup copies before the canonical tree is
        // removed. If the directory does not exist, deleteRecursively does nothing.
        val diaryDir = File(resolveDiaryDirectory(uuid, true))
        diaryDir.deleteRecursively()
    }

    // listMediaFiles: Collect preview files for a diary from the given names, or from its directory if none are found.
    fun listMediaFiles(diaryUUID: String, photoVideoIds: String?): ArrayList<File> {
        val mediaFiles = ArrayList<File>()
        // The ids are comma-separated entry names. "Pic" or live-folder entries give their still
        // file, and "Video" entries give their "_shot" screenshot. Example: "Pic1.jpg,Video2.mp4"
        // yields Pic1.jpg's still and Video2_shot if that exists. Names not on disk are skipped.
        if (photoVideoIds != null && photoVideoIds.isNotEmpty()) {
            val segments = photoVideoIds.split(",")
            for (segment in segments) {
                val diaryRoot = getOrCreateDirectory(diaryUUID, FileType.DIARY_ROOT)
                if (segment.startsWith("Pic") || DiaryHelper.isLiveFolderName(segment)) {
                    val mediaFile = File(diaryRoot, segment)
                    if (mediaFile.exists()) {
                        mediaFiles.add(DiaryHelper.resolveStillFile(mediaFile))
                    }
                } else if (segment.startsWith("Video")) {
                    val mediaFile = File(diaryRoot, segment)
                    if (mediaFile.exists()) {
                        val screenshotFile = findScreenshotFile(mediaFile.absolutePath)
                        if (screenshotFile != null) {
                            mediaFiles.add(DiaryHelper.resolveStillFile(screenshotFile))
                        }
                    }
                }
            }
        }
        // The directory is scanned when the ids are null or empty, or when none of the named
        // entries produced a file. Results then follow listFiles order.
        if (mediaFiles.isEmpty()) {
            val root = File(getDiaryDirectoryPath(diaryUUID, true))
            if (root.exists()) {
                for (child in root.listFiles()) {
                    if (child.name.startsWith("Pic") || DiaryHelper.isLiveFolderName(child.name)) {
                        mediaFiles.add(DiaryHelper.resolveStillFile(child))
                    } else if (child.name.startsWith("Video")) {
                        // In this scan, the screenshot is looked up beside the Video entry, as
                        // findScreenshotFile builds it.
                        val screenshotFile = findScreenshotFile(child.absolutePath)
                        if (screenshotFile != null) {
                            mediaFiles.add(DiaryHelper.resolveStillFile(screenshotFile))
                        }
                    }
                }
            }
        }
        return mediaFiles
    }

    /**
     * DiaryContent is read through readTextFile, so leftover staged copies are recovered first. A
     * missing or empty file gives null, and a parse failure is reported and also gives null.
     */
    fun readBackupBean(targetDiaryDir: File): DiaryBackupBean? {
        val diaryContentJson = readTextFile(targetDiaryDir, "DiaryContent")
        var diaryBackupBean: DiaryBackupBean? = null
        if (diaryContentJson != null && diaryContentJson.length > 0) {
            try {
                diaryBackupBean = DiaryBackupBean.generateLocalModelByJson(diaryContentJson)
            } catch (e: Exception) {
                ErrorReporter.getInstance().uploadError(e)
            }
        }
        return diaryBackupBean
    }

    // getOrCreateDirectory: Return a directory by type and ensure it exists.
    fun getOrCreateDirectory(diaryUUID: String, fileType: FileType): File {
        // HOME_BG and ROOT ignore the uuid. Every other type resolves the diary directory, which
        // can move or delete backup copies as a side effect.
        val parentDir: String = when (fileType) {
            FileType.HOME_BG -> Helpers.concatThree(
                Helpers.concatThree(AppContextProvider.get().getFilesDir().getAbsolutePath(), File.separator, "LockTimeDiaryData"),
                File.separator,
                "HomeBgDir"
            )

            FileType.ROOT -> Helpers.concatThree(AppContextProvider.get().getFilesDir().getAbsolutePath(), File.separator, "LockTimeDiaryData")
            else -> getDiaryDirectoryPath(diaryUUID, true)
        }
        val result = File(parentDir)
        if (result.exists()) return result
        result.mkdirs()
        return result
    }

    // getDiaryDirectoryPath: Return a diary directory path and optionally resolve backups/migrations.
    fun getDiaryDirectoryPath(uuid: String, resolve: Boolean): String {
        // With resolve=false the path is only built from the files directory: no disk access, no
        // migration.
        if (!resolve) {
            return AppContextProvider.get().getFilesDir().getAbsolutePath() +
                    File.separator +
                    "LockTimeDiaryData" +
                    File.separator +
                    uuid
        }
        return resolveDiaryDirectory(uuid, false)
    }

    // loadDiaryContent: Return the diary content, preferring the longer of the local file and the database copy.
    fun loadDiaryContent(diaryBean: Diary?, diaryUUID: String): String {
        // Local content stays "" when the file is missing, empty or unparseable, or when the
        // parsed model has no content.
        val diaryDir = getOrCreateDirectory(diaryUUID, FileType.DIARY_ROOT)
        val diaryContentJson = readTextFile(diaryDir, "DiaryContent")

        var content = ""
        if (diaryContentJson != null && diaryContentJson.isNotEmpty()) {
            try {
                val localContent = DiaryBackupBean.generateLocalModelByJson(diaryContentJson)
                if (localContent != null) {
                    content = localContent.content ?: ""
                }
            } catch (e: Exception) {
                ErrorReporter.getInstance().uploadError(e)
            }
        }
        // The marker value means the row was loaded without its content. Otherwise the longer of
        // local and row content wins, and ties go to the local copy. Example: local 120 chars, row
        // 150 gives the row.
        if (diaryBean == null || diaryBean.richContent != "__LOCKTIME_CONTENT_NOT_LOADED__") {
            if (content.length > 0) {
                if (diaryBean != null && content.length < diaryBean.richContent.length) {
                    return diaryBean.richContent
                }
                return content
            }

            // With no local content, the row's content is returned, or "" when there is no row.
            if (diaryBean != null && diaryBean.richContent != null) {
                content = diaryBean.richContent
            }
            return content
        }

        // The marker case re-reads the row by id from the database and compares lengths again. If
        // the id is null or the row is missing, the local content is returned.
        var richContent = ""
        val diaryId = diaryBean.id
        if (diaryId != null) {
            val content1 = DiaryRepository.findById(AppBridge.getDatabase().diaryDao(), diaryId.toInt())
            if (content1 != null) richContent = content1.richContent
        }

        if (content.length < richContent.length) {
            return richContent
        }
        return content
    }

    // findScreenshotFile: Build the screenshot path for a video and return it if it exists.
    fun findScreenshotFile(videoPath: String?): File? {
        // The extension is cut at the last dot and "_shot" appended in the same directory.
        // Example: /d/Video1.mp4 becomes /d/Video1_shot, and a name without a dot keeps its whole
        // name. Only an existing file is returned.
        val parentDir = File(videoPath).parentFile
        val oldName = File(videoPath).name

        val fileName = "shot"
        val newStr = oldName.substringBeforeLast('.', oldName) + "_" + fileName
        val newPath = Helpers.concatThree(parentDir.absolutePath, "/", newStr)

        return if (File(newPath).exists()) {
            File(newPath)
        } else null
    }

    // diaryDirectoryExists: Return true if the diary's directory exists, without resolving or creating it.
    fun diaryDirectoryExists(uuid: String): Boolean = File(getDiaryDirectoryPath(uuid, false)).isDirectory

    // hasDiaryContent: Return true if a DiaryContent file exists for the diary UUID.
    fun hasDiaryContent(diaryUUID: String): Boolean {
        // Goes through recovery, so checking also promotes any staged copy and creates or resolves
        // the diary directory.
        val file = findFileWithRecovery(getOrCreateDirectory(diaryUUID, FileType.DIARY_ROOT), "DiaryContent")
        return file != null && file.exists()
    }

    fun readSyncInfoList(baseDir: File): List<DiarySyncRecord>? {
        // Only JSON with a top-level "records" key is read as the record format; anything else
        // gives null so the caller falls back to the older parser. Malformed JSON makes JSONObject
        // throw, and the exception reaches the caller.
        val syncFile = File(baseDir, "SyncInfoList")
        if (syncFile.exists()) {
            val json = syncFile.readText(Charsets.UTF_8)
            if (JSONObject(json).has("records")) {
                val records = DiarySyncBuckets.dedupeRecords(DiarySyncBuckets.parseRecords(json, null, LazyHomeProvider(9)))
                return records
            }
        }
        return null
    }

    fun readReviewBundles(baseDir: File, records: List<DiarySyncRecord>): Map<String, DiaryCommentBundle> {
        // Each record's id is normalized to pick ReviewData/<uuid>/ReviewContent. A record whose
        // id fails to normalize, or that has no file, is skipped. The map key is the raw record
        // id, and for duplicate ids toMap keeps the last.
        val entries = ArrayList<Pair<String, DiaryCommentBundle>>()
        for (record in records) {
            val uuid = runCatching { CommentImageStore.normalizeUuid(record.id) }.getOrNull()
            var pair: Pair<String, DiaryCommentBundle>? = null
            if (uuid != null) {
                val reviewFile = File(File(File(baseDir, "ReviewData"), uuid), "ReviewContent")
                if (reviewFile.exists()) {
                    val bundle = CommentImageStore.parseBundle(reviewFile.readText(Charsets.UTF_8), record.id)
                    pair = (record.id to bundle)
                }
            }
            if (pair != null) {
                entries.add(pair)
            }
        }
        return entries.toMap()
    }

    // restoreAllInfoToDb: Restore metadata JSON files from local backup into the database.
    fun restoreAllInfoToDb(
        isFromCloud: Boolean,
        isRestoreDifferentDiariesOnly: Boolean,
        targetDiaryDir: File
    ): Boolean {
        var labTagListModel: CloudLabTagList? = null
        var cloudTemplateList: CloudTemplateList? = null
        var headInfo: CloudHeadInfo? = null
        var moodList: CloudMoodList? = null
        var syncInfoList: CloudSyncInfoList? = null

        // LabTagList, TemplateList and HeadInfo come from the app root directory, not from
        // targetDiaryDir. SyncInfoList, DiaryLocations, NoteBookSettings and MoodList are read
        // from targetDiaryDir.
        val labTagJson = readTextFile(getOrCreateDirectory("", FileType.ROOT), "LabTagList")
        val templateJson = readTextFile(getOrCreateDirectory("", FileType.ROOT), "TemplateList")
        val headInfoJson = readTextFile(getOrCreateDirectory("", FileType.ROOT), "HeadInfo")
        val syncRecords = readSyncInfoList(targetDiaryDir)
        val reviewBundles = if (syncRecords != null) readReviewBundles(targetDiaryDir, syncRecords) else null

        // No "records" key means the older format, which is parsed directly. Review bundles exist
        // only for the record format.
        if (syncRecords == null) {
            val syncRecordsFile = File(targetDiaryDir, "SyncInfoList")
            var syncRecordsJson: String? = null
            if (syncRecordsFile.exists()) {
                syncRecordsJson = syncRecordsFile.readText(Charsets.UTF_8)
            }

            if (syncRecordsJson != null) {
                syncInfoList = CloudIndexParser.parseSyncInfoList(syncRecordsJson)
            }
        } else {
            // Records are converted to the older shape so the version check and the restore task
            // always get a CloudSyncInfoList when records exist.
            val legacyRecords = syncRecords.map { it.toLegacy() }.toMutableList()
            syncInfoList = CloudSyncInfoList(legacyRecords)
        }
        // A missing locations file or notebook settings file becomes an empty archive, so the
        // restore task never gets null for either.
        val notebookArchive = run {
            val archiveFile = File(targetDiaryDir, "DiaryLocations")
            if (archiveFile.exists()) {
                LocationArchiveParser.parseLocationArchive(archiveFile.readText(Charsets.UTF_8))
            } else {
                LocationArchive()
            }
        }
        val notebookJson = run {
            val configFile = File(targetDiaryDir, "NoteBookSettings")
            if (configFile.exists()) configFile.readText(Charsets.UTF_8) else null
        }
        val notebookRecord = if (notebookJson != null) {
            CloudIndexParser.noteBookSettings.parse(notebookJson) as NotebookArchive
        } else {
            NotebookArchive()
        }

        // Each parsed part with a minVersion is checked, and the first one that is too new throws
        // before any database write. MoodList is parsed but not version-checked. Only
        // CloudVersionException is caught; other parse errors reach the caller.
        try {
            val listFile = File(targetDiaryDir, "MoodList")
            if (listFile.exists()) {
                moodList = CloudIndexParser.moodList.parse(listFile.readText(Charsets.UTF_8)) as CloudMoodList?
            }

            syncInfoList?.let {
                CloudErrorChecker.checkVersion(it.minVersion, "restoreAllInfo2DBFromInfoFile-SyncInfoList")
            }
            if (labTagJson != null) {
                labTagListModel = CloudLabTagList.generateModelByJson(labTagJson)
                if (labTagListModel != null) CloudErrorChecker.checkVersion(labTagListModel.minVersion, "restoreAllInfo2DBFromInfoFile-LabTag")
            }
            if (templateJson != null) {
                cloudTemplateList = CloudTemplateList.generateModelByJson(templateJson)
                if (cloudTemplateList != null) CloudErrorChecker.checkVersion(cloudTemplateList.minVersion, "restoreAllInfo2DBFromInfoFile-Template")
            }
            if (headInfoJson != null) {
                headInfo = CloudHeadInfo.generateModelByJson(headInfoJson)
                if (headInfo != null) CloudErrorChecker.checkVersion(headInfo.minVersion, "restoreAllInfo2DBFromInfoFile-HeadInfo")
            }

        } catch (e: CloudVersionException) {
            // A failed version check is logged and reported as false, and the transaction never
            // runs.
            val content = "版本检查失败，备份数据版本过高: " + e.message
            android.util.Log.e("LocalFileHelper", Thread.currentThread().name + ":" + content + " localizedMessage:null")
            return false
        }

        // The raw JSON strings are handed over, not the parsed models. True means the work ran
        // in one transaction.
        val db = AppBridge.getDatabase()
        db.runInTransaction(
            CloudRestoreTask(
                notebookArchive,
                notebookRecord,
                syncInfoList,
                labTagJson,
                templateJson,
                headInfoJson,
                moodList,
                syncRecords,
                isFromCloud,
                reviewBundles,
                isRestoreDifferentDiariesOnly
            )
        )
        return true
    }

    fun readTextFile(baseDir: File?, fileName: String): String? {
        // Null means neither the file nor a staged copy exists. A file that exists but fails to
        // read gives "", so callers can tell absent from unreadable.
        val file = findFileWithRecovery(baseDir, fileName)
        try {
            return file?.readText(Charsets.UTF_8)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return if (file != null) {
            ""
        } else {
            null
        }
    }

    // Writes to an S_N1_ copy first and keeps the previous file as S_O1_ until the new one is in place.
    fun writeAtomicFile(baseDir: File, fileContent: String, fileName: String): File {
        val storeName = "S_N1_$fileName"
        val backupName = "S_O1_$fileName"
        val currentFile = File(baseDir, storeName)
        val backupFile = File(baseDir, backupName)

        // Staged copies left by an earlier interrupted write are cleared before a new one begins.
        currentFile.delete()
        backupFile.delete()
        val fullFileName = Helpers.concatThree(baseDir.absolutePath, File.separator, storeName)
        val tempFile = File(fullFileName)
        if (!tempFile.exists() && !tempFile.createNewFile()) {
        } else {
            FileOutputStream(tempFile).use { fileWriter ->
                fileWriter.write(fileContent.toByteArray(Charsets.UTF_8))
                fileWriter.flush()
            }
        }
        // If a crash happens after this rename but before the next, the name is missing.
        // findFileWithRecovery then promotes S_N1_ (the new content) ahead of S_O1_.
        if (File(baseDir, fileName).exists()) {
            FileMoveUtils.renameFile(File(baseDir, fileName), backupName)
        }
        FileMoveUtils.renameFile(File(baseDir, storeName), fileName)

        // Once the new file is in place the previous version is dropped, so after a completed
        // write only the plain name remains.
        FileMoveUtils.deleteFile(File(baseDir, backupName))

        return File(baseDir, fileName)
    }

    fun collectBackupFiles(): ArrayList<File> {
        val backupFiles = ArrayList<File>()

        // All seven files go to the root directory. The list order is SyncInfoList,
        // DiaryLocations, NoteBookSettings, HeadInfo, LabTagList, MoodList, TemplateList. The
        // first three use temp-file moves and the rest use the S_N1_/S_O1_ scheme.
        val records = DiarySyncRepository.getInstance().loadRecords(null, null)
        val syncInfoFile = writeFileAtomically(DiarySyncBuckets.encodeArchive(records), "SyncInfoList")
        backupFiles.add(syncInfoFile)

        val allRepository = locator.ServiceLocator.locationRepository()
        // Exports every stored location as one JSON archive, the same file restoreAllInfoToDb
        // parses as DiaryLocations.
        val jsonStr = LocationArchive.ADAPTER.toJson(allRepository.exportArchive())
        backupFiles.add(this.writeFileAtomically(jsonStr, "DiaryLocations"))

        val headFile = writeRootFile(CloudHeadInfo.generateLocalModelJson(), "HeadInfo")
        val tagFile = writeRootFile(CloudLabTagList.generateLocalModelJson() ?: CloudLabTagList.generateLocalModelJson(), "LabTagList")
        val moodFile = writeRootFile(CloudMoodList.generateLocalModelJson() ?: CloudMoodList.generateLocalModelJson(), "MoodList")
        val templateFile = writeRootFile(CloudTemplateList.generateLocalModelJson() ?: CloudTemplateList.generateLocalModelJson(), "TemplateList")

        // Notebook settings are serialized from the repository's in-memory archive, the
        // counterpart of the NoteBookSettings parse in restoreAllInfoToDb.
        val archive = (NotebookRepository.lazyInstance.value as NotebookRepository).notebooks
        val notebookFile = writeFileAtomically(archive.toJson(), "NoteBookSettings")
        backupFiles.add(notebookFile)
        backupFiles.add(headFile)
        backupFiles.add(tagFile)
        backupFiles.add(moodFile)
        backupFiles.add(templateFile)

        return backupFiles
    }

    // Writes to a temp file in the root directory, syncs it and moves it over the target.
    fun writeFileAtomically(content: String, fileName: String): File {
        // The temp file sits in the target's directory so the move stays on one filesystem. The
        // bytes are synced to disk before the move.
        val directory = getOrCreateDirectory("", FileType.ROOT)
        val target = File(directory, fileName)
        val tempFile = File.createTempFile("notebook-", ".tmp", directory)
        try {
            java.io.FileOutputStream(tempFile).use { output ->
                output.write(content.toByteArray(Charsets.UTF_8))
                output.fd.sync()
            }
            // If the platform cannot move atomically, Files.move throws
            // AtomicMoveNotSupportedException and the target is left as it was.
            java.nio.file.Files.move(
                tempFile.toPath(),
                target.toPath(),
                java.nio.file.StandardCopyOption.ATOMIC_MOVE,
                java.nio.file.StandardCopyOption.REPLACE_EXISTING
            )
        } finally {
            // After a successful move the temp file no longer exists; on failure this removes the
            // partial temp file.
            tempFile.delete()
        }

        return target
    }

    fun writeRootFile(content: String, fileName: String): File {
        // Root-level files go through the staged S_N1_/S_O1_ scheme, so readTextFile can recover
        // them after an interrupted write.
        return this.writeAtomicFile(getOrCreateDirectory("", FileType.ROOT), content, fileName)
    }

    fun saveDiaryBackup(diaryBean: Diary, diaryId: Long): CachedFile {
        // Nothing is written here. Resolving the directory may still move or create files, and the
        // returned CachedFile pairs the DiaryContent target with the UTF-8 bytes of the property
        // JSON and rich content, plus the id.
        val backupFile = File(getOrCreateDirectory(diaryBean.uuid, FileType.DIARY_ROOT), "DiaryContent")
        val backupModel = DiaryBackupBean(CloudPropertyModel.generateModelJsonByDiary(diaryBean), diaryBean.richContent)
        return CachedFile(backupFile, backupModel.generateLocalModelJsonBySelf().toByteArray(Charsets.UTF_8), diaryId)
    }
}
