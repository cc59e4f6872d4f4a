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

/**
 * The export run that PdfExporter.export starts on the main thread. Only a QUEUED task starts; it
 * turns RUNNING, builds the files on IO in DataPDFExports/<taskId> (PdfExportSuspendLambda) and
 * ends READY with the result. A cancel or a failure removes that folder and ends CANCELLED or
 * FAILED (ExportCancelSuspendLambda, ExportFailureSuspendLambda). The job is kept while it runs so
 * the export can be cancelled from outside. [completion] is the caller's continuation and is not
 * used.
 */
class PdfExportLambda(
    private val exporter: PdfExporter,
    private val context: Context,
    @Suppress("UNUSED_PARAMETER") completion: kotlin.coroutines.Continuation<*>?,
) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) {
        @Suppress("UNCHECKED_CAST")
        val liveData = exporter.statusLiveData as androidx.lifecycle.MutableLiveData<ExportState>
        val current = liveData.value
        if (current?.status != Status.QUEUED) return
        exporter.job = coroutineContext[Job]
        liveData.value = current.copy(status = Status.RUNNING)
        val exportTaskDir = File(context.noBackupFilesDir, "DataPDFExports/" + exporter.taskId)
        try {
            val result = withContext(Dispatchers.IO) { PdfExportSuspendLambda(exporter, context, exportTaskDir)() }
            // A cancel after the last step still skips READY.
            exporter.checkCancelled()
            // The thumbnail is passed only when that file exists.
            liveData.value = ExportState(
                Status.READY, 1.0f, result.file, result.diaryCount, result.paperName,
                File(exportTaskDir, "thumbnail.jpg").takeIf { it.isFile },
            )
        } catch (cancellation: CancellationException) {
            withContext(NonCancellable) { ExportCancelSuspendLambda(exporter, exportTaskDir)() }
        } catch (exception: Exception) {
            Log.e("PdfExporter", Thread.currentThread().name + ":PDF export failed localizedMessage:" + exception.localizedMessage)
            withContext(NonCancellable) { ExportFailureSuspendLambda(exporter, exportTaskDir)() }
        } finally {
            exporter.job = null
        }
    }
}
