/*
 * Tracks one book's video export: status, progress, output, job, and callbacks run on each
 * publish. cancel settles a task with no job at once, or else moves it to CANCELLING and cancels
 * the job. publishState writes a JSON snapshot to outputFile, only when that is set and the status
 * changed since the last write, then runs the callbacks. The companion holds the shared write
 * scope and the per-book task map.
 */
package app.notebook.ui

import app.notebook.ui.VideoExportTask.Status
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import notebook.NotebookVideoOptions
import org.json.JSONObject
import java.io.File
import java.util.UUID

class VideoExportTask(
    val bookID: String,
    val title: String,
    val readyTitle: String,
    val failureTitle: String,
    val cancelledTitle: String,
    val options: NotebookVideoOptions,
    /** Produces the video; it is given a progress reporter and runs once, from QUEUED. */
    var listener: (suspend (Any) -> FileDurationResult)?
) {
    val taskId = UUID.randomUUID().toString()
    var progress = 0.0
    var output: FileDurationResult? = null
    var job: Job? = null
    var outputFile: File? = null
    /**
     * This starts null, so the first publish with an outputFile set always writes.
     */
    var reportedStatus: Status? = null
    var status = Status.QUEUED
    var failed = false
    var paused = false
    /**
     * As a linked set, a callback added twice runs once, and callbacks run in insertion order.
     */
    val completionCallbacks = linkedSetOf<() -> Unit>()

    fun cancel() {
        if (!isActive()) return
        if (job == null) {
            // With no job the listener is dropped so it never runs, and the status is final here:
            // FAILED if failed was set, else CANCELLED.
            status = if (failed) Status.FAILED else Status.CANCELLED
            listener = null
        } else {
            status = Status.CANCELLING
            job!!.cancel(null)
        }
        publishState()
    }

    fun isActive(): Boolean = status in Status.entries.filter { it == Status.QUEUED || it == Status.RUNNING || it == Status.CANCELLING }

    fun publishState() {
        val target = outputFile
        if (target != null && reportedStatus != status) {
            reportedStatus = status
            var item = JSONObject()
                .put("bookID", bookID)
                .put("status", status.name)
                .put(
                    "options",
                    JSONObject()
                        // Index of the preset whose page duration is closest to the current one.
                        .put("preset", (0..2).minBy { index ->
                            val presetOptions = when (index) {
                                0 -> NotebookVideoOptions(1.6, 1.0)
                                2 -> NotebookVideoOptions(0.8, 0.6)
                                else -> NotebookVideoOptions()
                            }
                            // Distance uses pageSeconds only; with pageSeconds 1.6, preset 0 is 0
                            // away and wins, since minBy keeps the first smallest.
                            kotlin.math.abs(presetOptions.pageSeconds - options.pageSeconds)
                        })
                        .put(
                            "options",
                            JSONObject()
                                .put("pageSeconds", options.pageSeconds)
                                .put("turnSeconds", options.turnSeconds)
                                .put("includeCover", options.includeCover)
                                .put("playMedia", options.playMedia)
                                .put("playMediaSound", options.playMediaSound)
                                .put("aspectRatio", options.aspectRatio.value)
                        )
                )
            val currentOutput = output
            if (currentOutput != null) {
                item = item.put("file", currentOutput.file.name).put("duration", currentOutput.duration)
            }
            val payload = item.toString().toByteArray(Charsets.UTF_8)
            // Writes run one at a time on the shared scope, and AtomicFileWriter drops errors, so
            // a failed write is not reported here.
            scope.launch { AtomicFileWriter(target, payload).write() }
        }
        // Callbacks run on every call, even when nothing was written; the list copy lets a
        // callback change the set meanwhile.
        completionCallbacks.toList().forEach { it.invoke() }
    }

    /**
     * Same six constants, in the same order, as PdfExportTask.Status.
     */
    enum class Status {
        /**
         * isActive holds only for the first three, so cancel does nothing once a task is READY,
         * FAILED or CANCELLED.
         */
        QUEUED, RUNNING, CANCELLING, READY, FAILED, CANCELLED
    }

    public companion object {
        /**
         * limitedParallelism(1) runs one job at a time, and the SupervisorJob keeps a failed write
         * from cancelling the scope.
         */
        val scope = CoroutineScope(Dispatchers.IO.limitedParallelism(1) + kotlinx.coroutines.SupervisorJob())
        /** The companion keeps the video tasks, one per book, in [activeTasks]. */
        val limiter: Companion get() = this

        /** The task known for [bookId] in this process, or null; [context] and [strings] are not needed for it. */
        fun loadCachedTask(context: android.content.Context?, bookId: String, strings: Any?): VideoExportTask? =
            synchronized(activeTasks) { activeTasks[bookId] }
        /**
         * The map is insertion-ordered and keyed by book id, and loadCachedTask reads it while
         * holding the map's own lock.
         */
        val activeTasks = linkedMapOf<String, VideoExportTask>()
    }
}
