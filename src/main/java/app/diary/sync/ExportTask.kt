/*
 * Runs a diary export on a background thread. It clears old output, filters the diaries, and
 * writes them into a new folder named by a timestamp: text files are written here, and PDFs are
 * written by DiaryBackupHelper.exportToFolder. It then either hands back one file directly or zips
 * the folder. Progress moves through three weighted steps of progressReporter (0.15, 0.7, 0.15),
 * and the end of each step is forwarded with reportUpload. DiaryBackupHelper.uploadPaused is a
 * shared flag checked between diaries and before delivery. The output reaches onFinished either
 * here or later from ZipProgressTask once zipping ends.
 */
package app.diary.sync

import android.app.Application
import android.util.Log
import app.callbacks.ActionDispatcher
import app.common.util.createFileIfMissing
import app.common.util.ensureDirectory
import app.common2.DateTimeHelper
import app.display.ImageFileUtils
import layout.PreferenceFactory
import app.progress.ProgressSteps
import app.sticker.CursorColumns
import app.util6.ErrorReporter
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.model.ZipParameters
import com.blankj.utilcode.util.ThreadUtils
import com.lp.common.core.bean.FileType
import com.lp.diary.time.lock.feature.backup.BackupSettings
import com.lp.diary.time.lock.feature.presenter.ExportType
import diary.search.DiarySearchFilterParam
import java.io.File
import java.io.OutputStreamWriter
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * splitFiles, returnSingleFile and splitDayFolder decide the output layout, and onFinished
 * receives the delivered File: the single export or the zip.
 */
class ExportTask( val progressReporter: ProgressSteps,
                  val diaryRepository: DiarySearchFilterParam,
                  val exportType: ExportType,
                  val progressListener: app.progress2.ProgressListener,
                  val application: Application,
                  val splitFiles: Boolean,
                  val returnSingleFile: Boolean,
                  val splitDayFolder: Boolean, val onFinished: ActionDispatcher) :
    ThreadUtils.SimpleTask<Boolean>() {
    /**
     * Returns true when a file was delivered or zipping was started. Returns false on a pause, a
     * text error or a null PDF result. True does not mean the zip is finished, because
     * ZipProgressTask completes it afterwards.
     */
    override fun doInBackground(): Boolean {
        PreferenceFactory.log(Thread.currentThread().name, ":exportAllDiary doInBackground", "exportFile")
        // Step 0 covers filtering, step 1 the per-diary export and step 2 delivery;
        // setStepProgress(1f, n) marks step n as complete.
        progressReporter.loadSteps(listOf(0.15f, 0.7f, 0.15f))
        Log.i("exportFile", Thread.currentThread().name + ":deleteDirOldChildFile")
        // Both cleanups run before this run's folder is created under exportDir.
        ImageFileUtils.deleteDirOldChildFile(CursorColumns.exportDir())
        val bmpSeqDir = File(CursorColumns.tempDir(), "bmpSeqDir")
        ensureDirectory(bmpSeqDir)
        ImageFileUtils.deleteDirOldChildFile(bmpSeqDir)
        val dir = CursorColumns.exportDir()
        // The second argument is true only for PDF exports, so the filtering can differ by export
        // type.
        val diaries = DiaryBackupHelper.filterDiaries(diaryRepository, exportType == ExportType.PDF)
        progressReporter.setStepProgress(1f, 0)
        DiaryBackupHelper.reportUpload(progressReporter, progressListener)
        // The folder name is the current millisecond count, so separate runs normally get separate
        // folders.
        val time = System.currentTimeMillis()
        val dirPath =
            "$time"
        val dstFile = File(CursorColumns.exportDir(), dirPath)
        if (dstFile.exists()) {
            dstFile.delete()
        }
        dstFile.mkdir()
        // Stays empty when there are no diaries. The single-file check below then fails, so an
        // empty folder gets zipped.
        var exportFiles: List<File> = ArrayList()

        if (diaries.size > 0) {

            // Each diary's share of step 1; with 4 diaries it is 0.25. ExportProgressCallback
            // receives it together with a within-diary fraction of 0.1, 0.3 or 1.
            val oneDiaryProgress = 1 / diaries.size.toFloat()
            when (exportType) {
                ExportType.TEXT -> {
                    try {
                        // Returning a single file or exporting attachments forces one file per
                        // diary. In that mode exportFiles collects every written file, and the
                        // single-file shortcut below applies only when there is exactly one.
                        val splitFileEveryDiary = splitFiles
                                || returnSingleFile
                                || BackupSettings.exportWithAttachment
                        val splitDayFolder: Boolean = this.splitDayFolder
                        val exportWithAttachment = BackupSettings.exportWithAttachment
                        val progressTask = ExportProgressCallback(
                            progressReporter, oneDiaryProgress,
                            progressListener
                        )
                        Log.i(
                            "BaseRichItem",
                            Thread.currentThread().name +
                                ":export2PageText splitFileEveryDiary:$splitFileEveryDiary splitDayFolder:$splitDayFolder"
                        )
                        // Recreates the folder if the earlier mkdir did not leave it in place.
                        if (!dstFile.exists()){
                            dstFile.mkdirs()
                        }
                        if (!splitFileEveryDiary) {
                            // The combined file is named from the current time in yyyy-MM-dd_HH-mm
                            // form, not from any diary's time.
                            val dateFormat = SimpleDateFormat("yyyy-MM-dd_HH-mm", Locale.getDefault())
                            val timeStr: String = DateTimeHelper.formatTime(System.currentTimeMillis(), dateFormat)
                            val file = DiaryBackupHelper.uniqueFileWithExtension(dstFile, timeStr, "txt" )
                            createFileIfMissing(file)
                            file.outputStream().use { fos ->
                                OutputStreamWriter(fos, Charsets.UTF_8).use { writer ->
                                    for ((index, diary) in diaries.withIndex()) {
                                        // A pause breaks the loop. The partly written file stays
                                        // on disk but is not put into exportFiles below.
                                        if (DiaryBackupHelper.uploadPaused) break
                                        progressTask.invoke(index, 0.1f)
                                        val rendered: String? = DiaryBackupHelper.renderDiaryText(application, diary)
                                        progressTask.invoke(index, 0.3f)
                                        // A null render skips the diary without reaching 1f for
                                        // it. Each rendered diary is followed by three newlines as
                                        // a separator.
                                        if (rendered != null) {
                                            writer.append(rendered)
                                            writer.append('\n').append('\n').append('\n')
                                            progressTask.invoke(index, 1f)
                                        }
                                    }
                                }
                            }

                            if (!DiaryBackupHelper.uploadPaused) {
                                exportFiles = listOf(file)
                            }
                        } else {
                            // The return only leaves this lambda, so after a pause every remaining
                            // diary is skipped at this check instead of the loop stopping.
                            diaries.forEachIndexed { index, diary ->
                                if (DiaryBackupHelper.uploadPaused) {
                                    return@forEachIndexed
                                }
                                // With splitDayFolder, diaries from the same yyyyMMdd day share
                                // one subfolder. With attachments alone, each diary gets its own
                                // folder from uniqueFile, named by its time. Otherwise files go
                                // straight into dstFile.
                                val dateStamp: File =
                                    if (splitDayFolder) {
                                        File(
                                            dstFile,
                                            DateTimeHelper.formatTime(
                                                diary.suitShowTime,
                                                SimpleDateFormat(
                                                    "yyyyMMdd",
                                                    Locale.getDefault()
                                                )
                                            )
                                        )
                                    } else if (exportWithAttachment) {
                                        DiaryBackupHelper.uniqueFile(
                                            dstFile,
                                            DateTimeHelper.formatTime(
                                                diary.suitShowTime,
                                                SimpleDateFormat(
                                                    "yyyy-MM-dd_HH-mm",
                                                    Locale.getDefault()
                                                )
                                            )
                                        )
                                    } else {
                                        dstFile
                                    }
                                progressTask.invoke(index, 0.1f)
                                val rendered: String? =
                                    DiaryBackupHelper.renderDiaryText(
                                        application,
                                        diary
                                    )
                                if (rendered != null) {
                                    progressTask.invoke(index, 0.3f)
                                    // Names use the diary's show time to the minute, so two
                                    // diaries in the same minute produce the same base name, and
                                    // telling them apart is left to uniqueFileWithExtension.
                                    val file = DiaryBackupHelper.uniqueFileWithExtension(
                                        dateStamp,
                                        DateTimeHelper.formatTime(
                                            diary.suitShowTime,
                                            SimpleDateFormat(
                                                "yyyy-MM-dd_HH-mm",
                                                Locale.getDefault()
                                            )
                                        ),
                                        "txt"
                                    )
                                    createFileIfMissing(file)
                                    file.outputStream().use { fos ->
                                        OutputStreamWriter(fos, Charsets.UTF_8).use { writer ->
                                            writer.write(rendered)
                                        }
                                    }
                                    progressTask.invoke(index, 1f)
                                    // Builds a new list on each add. exportFiles is read later to
                                    // choose between direct delivery and zipping.
                                    exportFiles = exportFiles + file
                                }
                                // Attachments go into the same folder as the diary's text, with an
                                // MM-dd_HH-mm_ prefix. This happens even when rendering returned
                                // null.
                                if (exportWithAttachment) {
                                    val attachmentSource =
                                        LocalFileHelper.getOrCreateDirectory(diary.uuid, FileType.DIARY_ROOT)
                                    DiaryBackupHelper.copyBackupFiles(
                                            attachmentSource, dateStamp,
                                            DateTimeHelper.formatTime(
                                                diary.suitShowTime, SimpleDateFormat("MM-dd_HH-mm", Locale.getDefault())
                                            ) + "_"
                                        )
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // Text export errors are reported and end the run with false, so partial
                        // output is not zipped or delivered.
                        ErrorReporter.getInstance().uploadError(e)
                        // -1 is sent only when the failure did not occur during a pause.
                        if (!DiaryBackupHelper.uploadPaused) {
                            progressListener.onProgress(-1f)
                        }
                        return false
                    }
                }

                ExportType.PDF -> {
                    // These settings are read at run time. splitFileEveryDiary follows the same
                    // rule as the text branch, so attachments or returnSingleFile force one PDF
                    // per diary.
                    val dateWatermark = BackupSettings.pdfWithTimestamp
                    val splitFileEveryDiary = splitFiles
                            || returnSingleFile
                            || BackupSettings.exportWithAttachment
                    val exportWithAttachment = BackupSettings.exportWithAttachment
                    val result =
                        DiaryBackupHelper.exportToFolder(
                            application, diaries, dstFile, splitFileEveryDiary, splitDayFolder,
                            exportWithAttachment,
                            dateWatermark,
                            ExportProgressCallback(progressReporter, oneDiaryProgress, progressListener),
                            action = { files -> exportFiles = files as List<File>; files }
                        )
                    // Only a null result counts as failure; a non-null result is otherwise unused.
                    if (result == null){
                        if (!DiaryBackupHelper.uploadPaused) {
                            progressListener.onProgress(-1f)
                        }
                        return false
                    }
                }
            }
        }

        // Covers a pause during either branch, before any delivery or zipping starts.
        if (DiaryBackupHelper.uploadPaused) {
            return false
        }

        // Step 1 is marked complete before the choice between direct delivery and zipping.
        progressReporter.setStepProgress(1f, 1)
        DiaryBackupHelper.reportUpload(progressReporter, progressListener)
        // 单个文件，无需压缩
        if (!BackupSettings.exportWithAttachment && returnSingleFile && exportFiles.size == 1) {
            // Direct delivery needs no attachments, returnSingleFile and exactly one file. For
            // example, two diaries split into two files fall through to zipping. Step 2 completes
            // before onFinished gets the File.
            exportFiles.firstOrNull()?.let { returnFile ->
                progressReporter.setStepProgress(1f, 2)
                DiaryBackupHelper.reportUpload(progressReporter, progressListener)
                onFinished.invoke(returnFile)
            }
            return true
        }
        // 压缩导出目录，后台轮询压缩进度
        val zipFile = File(dir, "Zip_${System.currentTimeMillis()}.zip")
        // The zip is placed in exportDir beside the timestamp folder. onZipFinished later
        // completes step 2 and passes the zip's File to onFinished.
        val zipProgressCallback = androidx.work.impl.model.c_2(12, progressReporter, progressListener, false)
        val onZipFinished = { returnData: Any ->
                progressReporter.setStepProgress(1f, 2)
                DiaryBackupHelper.reportUpload(progressReporter, progressListener)
                onFinished.invoke(returnData)
        }
        val dirExists = dstFile.exists()
        com.tencent.mm.opensdk.modelbiz.a_2.s(
            Thread.currentThread().name, ":",
            "zipTargetDir dir:$dstFile dstFile:$zipFile dir.exists:$dirExists", "exportFile"
        )
        // A pause arriving here skips zipping, but the task still returns true and onFinished is
        // not called.
        if (!DiaryBackupHelper.uploadPaused) {
            // An existing file of the same name is removed so the archive is built fresh.
            if (zipFile.exists()) {
                zipFile.delete()
            }
            val zip = ZipFile(zipFile, null)
            val progressMonitor = zip.progressMonitor
            // With setRunInThread, addFolder returns at once while zip4j compresses on its own
            // thread. ZipProgressTask then polls progressMonitor on a CPU pool thread until the
            // state is back to READY.
            zip.setRunInThread(true)
            zip.addFolder(dstFile, ZipParameters())
            ThreadUtils.executeByCpu(
                ZipProgressTask(progressMonitor, zip, zipFile, zipProgressCallback, onZipFinished)
            )
        }
        return true
    }

    /**
     * Left empty: the Boolean result is not used, and delivery goes through onFinished.
     */
    override fun onSuccess(result: Boolean?) {

    }
}
