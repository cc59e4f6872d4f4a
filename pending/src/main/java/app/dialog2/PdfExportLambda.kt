/*
 * Runs one queued PDF export for a presenter. It proceeds only from QUEUED, marks the state
 * RUNNING and records the calling Job on the presenter. The export itself runs on the IO
 * dispatcher, reporting progress fractions as it goes. On success it saves the result path in
 * PrefsStore and publishes a READY state. On cancellation or failure it dismisses the dialog and
 * deletes the task directory. The Job reference is cleared on every exit.
 */
package app.dialog2

import android.content.Context
import android.util.Log
import app.dialog2.PdfExporter.Status
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import app.common2.PrefsStore
import app.dispatch4.AppUtils

suspend fun runPdfExport(presenter: ExportPresenter, activityContext: Context) {
    val currentState = presenter.statusLiveData.value
    // A null state or any other status returns at once, so calling this again while running or
    // ready does nothing.
    if (currentState?.status != Status.QUEUED) return

    // Stores the caller's Job so the presenter can cancel this export; the finally block resets it
    // to null.
    presenter.job = coroutineContext[Job]
    presenter.statusLiveData.value = presenter.statusLiveData.value!!.copy(status = Status.RUNNING)
    val exportTaskDir = File(activityContext.noBackupFilesDir, "DataPDFExports/" + presenter.taskId)
    try {
        val result: ExportResult = withContext(Dispatchers.IO) {
            val exporter = PdfExporter()
            var onProgress: (Int, Int) -> Unit
            onProgress = { pageCount: Int, totalPages: Int ->
                presenter.checkCancelled()
                val progressValue = if (totalPages > 0) {
                    // Example: page 3 of 12 gives 0.25; the value is clamped to 0..1 before being
                    // reported.
                    1.0f / totalPages * pageCount
                } else {
                    0.0f
                }
                presenter.updateProgress(progressValue.coerceIn(0.0f, 1.0f))
            }
            val resultFile = exporter.exportToPdf(activityContext, exportTaskDir, presenter.year, presenter.paperSize, true, onProgress)
            val previewImage = if (resultFile.hasPreviewImage()) { resultFile.coverImageFile } else null
            ExportResult(resultFile.cacheFile, previewImage, resultFile.numDiaries, resultFile.paperSize.resName, resultFile.begin, resultFile.end, presenter.paperSize.width * presenter.paperSize.height)
        }
        val file = result.file
        // Checked again after the IO block so a cancellation arriving at the end skips saving and
        // publishing READY.
        presenter.checkCancelled()
        // Lazily create the shared preferences store on first use
        if (PrefsStore.instance == null) {
            val appContext = AppUtils.context
            val store = PrefsStore(17)
            PrefsStore.prefs = appContext.applicationContext.getSharedPreferences(appContext.packageName + "_preferences", 0)
            PrefsStore.instance = store
        }
        // The saved path is relative to the DataPDFExports directory, not to the task directory.
        val relativePath = file.relativeTo(exportTaskDir.parentFile!!).path
        PrefsStore.instance!!.putString("DATA_PDF_EXPORT_RESULT", relativePath)
        presenter.statusLiveData.value = ExportState(Status.READY, 1.0f, file, result.diaryCount, result.paperName, File(exportTaskDir, "thumbnail.jpg").takeIf { it.isFile })
    } catch (cancellation: CancellationException) {
        // NonCancellable lets the dismissal and deletion run even though this coroutine is already
        // cancelled.
        withContext(NonCancellable) { presenter.dialog.dismiss(); exportTaskDir.deleteRecursively() }
    } catch (exception: Exception) { Log.e("ExportPresenter", Thread.currentThread().name + ":PDF background export failed localizedMessage:" + exception.localizedMessage)
        withContext(NonCancellable) { presenter.dialog.dismissOnError(); exportTaskDir.deleteRecursively() }
    } finally { presenter.job = null }
}
