/*
 * Starts background export work with WorkManager: kind 0 runs a PDF export, and other kinds run a
 * video export. Each task is first stored in a shared map under its id. Then a one-time request is
 * built whose work id is that same id, a forever observer watches the work's LiveData, and a
 * DispatchTask is attached to the enqueue result on the main executor. If any step inside the try
 * throws, the map entry is removed and the error is rethrown.
 */
package app.notebook

import android.content.Context
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf
import app.dialog2.WorkObserver
import app.dispatch.DispatchTask
import app.notebook.ui.PdfExportTask
import app.notebook.ui.VideoExportTask
import com.lp.diary.time.lock.feature.notebook.NotebookPDFWorker
import com.lp.diary.time.lock.feature.notebook.NotebookVideoWorker
import java.util.UUID

class NotebookWorkEnqueuer(
    private val context: Context?,
    private val kind: Int
) : (Any?) -> Any? {
    override fun invoke(task: Any?): Any? {
        when (kind) {
            0 -> {
                val pdfTask = task as PdfExportTask
                val applicationContext = context!!.applicationContext
                // The same label keys the map, the work id and the notebook_pdf_task input value.
                PdfExportNotifier.pendingTasks[pdfTask.label] = pdfTask
                val request = OneTimeWorkRequest.Builder(NotebookPDFWorker::class.java)
                    .setId(UUID.fromString(pdfTask.label))
                    .setInputData(workDataOf("notebook_pdf_task" to pdfTask.label))
                    .build()
                try {
                    val workManager = WorkManager.getInstance(applicationContext)
                    val liveData = workManager.getWorkInfoByIdLiveData(request.id)
                    val workObserver = WorkObserver(liveData, pdfTask, 1)
                    // observeForever is not tied to a lifecycle, so the observer stays until it is
                    // removed. The observer and the LiveData are both passed on to DispatchTask.
                    liveData.observeForever(workObserver)
                    val operation = workManager.enqueue(request)
                    val dispatchTask = DispatchTask(operation, liveData, workObserver, pdfTask, 4)
                    // The listener runs on the main thread once the enqueue operation completes.
                    operation.result.addListener(dispatchTask, applicationContext.mainExecutor)
                } catch (throwable: Exception) {
                    PdfExportNotifier.pendingTasks.remove(pdfTask.label)
                    throw throwable
                }
            }

            else -> {
                val videoTask = task as VideoExportTask
                val applicationContext2 = context!!.applicationContext
                // Follows the same flow as the PDF branch, keyed by taskId in NotificationRegistry
                // and in the notebook_video_task input.
                NotificationRegistry.pendingNotifications[videoTask.taskId] = videoTask
                val request2 = OneTimeWorkRequest.Builder(NotebookVideoWorker::class.java)
                    .setId(UUID.fromString(videoTask.taskId))
                    .setInputData(workDataOf("notebook_video_task" to videoTask.taskId))
                    .build()
                try {
                    val workManager2 = WorkManager.getInstance(applicationContext2)
                    val liveData2 = workManager2.getWorkInfoByIdLiveData(request2.id)
                    val workObserver2 = WorkObserver(liveData2, videoTask, 2)
                    liveData2.observeForever(workObserver2)
                    val operation2 = workManager2.enqueue(request2)
                    val dispatchTask2 = DispatchTask(operation2, liveData2, workObserver2, videoTask, 5)
                    operation2.result.addListener(dispatchTask2, applicationContext2.mainExecutor)
                } catch (throwable2: Exception) {
                    NotificationRegistry.pendingNotifications.remove(videoTask.taskId)
                    throw throwable2
                }
            }
        }
        return Unit
    }
}
