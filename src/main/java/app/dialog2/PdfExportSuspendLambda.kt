/*
 * Runs one PDF export inside a fresh working folder: it prunes stale sibling folders, filters
 * diaries with the exporter's settings, writes PDFs into a timestamped subfolder, then either zips
 * that subfolder or returns its single PDF. Progress is reported through exporter.reportProgress
 * in three bands: 0 to 0.15 for setup, 0.15 to 0.85 for writing PDFs, and 0.85 to just under 1 for
 * zipping. exporter.checkCancelled runs between the stages. A result.json with the diary count,
 * paper and preview path is written next to the output.
 */
package app.dialog2

import android.content.Context
import app.diary.sync.DiaryBackupHelper
import R.TaskRunnable
import java.util.concurrent.CancellationException
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.model.ZipParameters
import net.lingala.zip4j.progress.ProgressMonitor
import org.json.JSONObject
import java.io.File
import java.util.UUID

class PdfExportSuspendLambda(private val exporter: PdfExporter, private val context: Context, private val file: File) {
    suspend operator fun invoke(): ExportResult {
        val appContext = context.applicationContext
        exporter.checkCancelled()
        // mkdirs returns false if the folder already exists, so a reused path fails here with
        // IllegalStateException.
        check(file.mkdirs())
        // Leftover export folders (named by UUID) older than one day are removed
        val cutoff = System.currentTimeMillis() - 86_400_000L
        // A name that does not parse as a UUID makes runCatching fail, so unrelated siblings are
        // kept.
        file.parentFile?.listFiles()?.forEach { child ->
            if (child != file && child.isDirectory && child.lastModified() < cutoff && runCatching { UUID.fromString(child.name) }.isSuccess) {
                child.deleteRecursively()
            }
        }

        val diaries = DiaryBackupHelper.filterDiaries(exporter.owner.filter, true)
        // When no diaries match, the export stops with an IllegalArgumentException carrying
        // pdf-export-empty.
        require(diaries.isNotEmpty()) { "pdf-export-empty" }
        exporter.checkCancelled()

        exporter.mainHandler.post(TaskRunnable(exporter, 16, diaries))
        exporter.reportProgress(0.15f)

        // The subfolder is named by whole seconds since the epoch; for example, 1700000000123 ms
        // gives 1700000000.
        val exportDir = File(file, (System.currentTimeMillis() / 1000).toString())
        check(exportDir.mkdirs())
        val thumbnails = ArrayList<File>()
        val limitUuids = exporter.owner.filter.limitUuids
        val singleDiary = limitUuids?.size == 1
        // Selecting a single diary or enabling attachments forces separate files, whatever the
        // separateFiles option says.
        val separateFiles = exporter.owner.separateFiles || singleDiary || exporter.owner.attachments

        // onThumbnail copies each offered image over thumbnail.jpg, so if it runs more than once
        // the last image wins. onProgress maps PDF writing into the 0.15 to 0.85 band: with 10
        // diaries and current 5, 0.15 + 0.5 * 0.7 = 0.5.
        val exportedDir = DiaryBackupHelper.exportToFolder(
            context = appContext,
            folder = exportDir,
            diaries = diaries,
            separateFiles = separateFiles,
            splitDayFolder = exporter.owner.splitDayFolder,
            attachments = exporter.owner.attachments,
            timestamp = exporter.owner.timestamp,
            paper = exporter.owner.paper,
            scale = exporter.owner.scale,
            onThumbnail = { thumbnail ->
                thumbnail.copyTo(File(file, "thumbnail.jpg"), overwrite = true)
            },
            onFileCreated = { pdf ->
                thumbnails.add(pdf)
            },
            onProgress = { current ->
                exporter.reportProgress(0.15f + current.toFloat() / diaries.size * 0.7f)
            },
            checkCancelled = {
                exporter.checkCancelled()
            }
        )
        checkNotNull(exportedDir)
        exporter.checkCancelled()

        // This is the fallback thumbnail, built from the first created PDF when the callback
        // supplied none. It is passed null when no PDF was reported.
        if (!File(file, "thumbnail.jpg").isFile) {
            PdfThumbnails.write(file, thumbnails.firstOrNull())
        }
        // Zipping is skipped only when one diary was selected, attachments are off and exactly one
        // PDF was created. In that case the PDF itself is the result, and exportDir is not
        // deleted.
        val result = if (!singleDiary || exporter.owner.attachments || thumbnails.size != 1) {
            val zipFile = File(file, "Zip_${System.currentTimeMillis()}.zip")
            ZipFile(zipFile).use {
                it.isRunInThread = true
                it.addFolder(exportDir, ZipParameters())
                val monitor = it.progressMonitor
                // isRunInThread makes addFolder return at once, so this loop polls the monitor
                // every 100 ms until READY. The percentage is capped at 99 and mapped into 0.85 to
                // 0.9985; for example, 40 gives 0.91.
                while (monitor.state != ProgressMonitor.State.READY) {
                    // A cancel request or an inactive job asks zip4j to stop all tasks, but the
                    // loop still waits until the monitor reports READY.
                    if (exporter.cancelRequested || exporter.job?.isActive == false) monitor.isCancelAllTasks = true
                    exporter.reportProgress(minOf(99, monitor.percentDone) * 0.15f / 100 + 0.85f)
                    Thread.sleep(100L)
                }
                exporter.checkCancelled()
                // If the preceding cancel check returns, a cancelled, failed or empty archive ends
                // the export with pdf-export-zip-failed.
                check(monitor.result == ProgressMonitor.Result.SUCCESS && zipFile.length() > 0L) { "pdf-export-zip-failed" }
            }
            File(file, "result.json").writeText(
                JSONObject()
                    .put("diaryCount", diaries.size)
                    .put("paperName", exporter.owner.paper)
                    .put("previewEntry", thumbnails.firstOrNull()?.relativeTo(file)?.path)
                    .toString()
            )
            // The unzipped PDFs are removed only after both the archive and result.json are
            // written.
            exportDir.deleteRecursively()
            ExportResult(zipFile, diaries.size, exporter.owner.paper)
        } else {
            File(file, "result.json").writeText(
                JSONObject()
                    .put("diaryCount", diaries.size)
                    .put("paperName", exporter.owner.paper)
                    .put("previewEntry", null)
                    .toString()
            )
            ExportResult(thumbnails.single(), diaries.size, exporter.owner.paper)
        }
        return result
    }
}
