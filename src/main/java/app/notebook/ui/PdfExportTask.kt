package app.notebook.ui

import android.graphics.Bitmap
import app.notebook.ui.PdfExportTask.Status
import java.io.File
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class PdfExportTask(
    val bookID: String,
    val title: String,
    val readyTitle: String,
    val failureTitle: String,
    val cancelledTitle: String,
    val entryCount: Int,
    val withCover: Boolean,
    internal var continuation: (suspend ImportScope.() -> PdfResult)?,
) {
    val label = UUID.randomUUID().toString()
    var keepPaper = true
    var pageNumbers = true
    var status = Status.QUEUED
    var progress = 0.0
    var ready = false
    var preview: Bitmap? = null
    var output: PdfResult? = null
    var rangeStart: Long? = null
    var rangeEnd: Long? = null
    internal var job: Job? = null
    var failed: Boolean = false
    var finished: Boolean = false
    var outputFile: File? = null
    /** The text of the step the task is on (RunExportJob stores it from the ImportScope's stage). */
    var textMessage: String? = null
    private var lastStatus: Status? = null
    val cancelListeners = mutableSetOf<() -> Unit>()
    var listener: ((PdfExportTask) -> Unit)? = null

    val isCancellable: Boolean
        get() = status in listOf(Status.QUEUED, Status.RUNNING, Status.CANCELLING)

    val isReady: Boolean
        get() = status == Status.READY

    // Registers a status listener, calls it once right away and returns a handle that unregisters it.
    fun addCancelListener(handler: () -> Unit): app.callbacks.BoundActionDispatcher {
        cancelListeners.add(handler)
        handler()
        return app.callbacks.BoundActionDispatcher(this, 12, handler)
    }

    /**
     * Does nothing unless QUEUED, RUNNING or CANCELLING. Without a job, it goes straight to FAILED
     * (if failed is set) or CANCELLED. With a job, the status only moves to CANCELLING and the
     * final status is not set here.
     */
    fun cancel() {
        if (!isCancellable) return
        val scheduledJob = job
        if (scheduledJob == null) {
            status = if (failed) Status.FAILED else Status.CANCELLED
            // Dropping the continuation makes a later execute() run nothing.
            continuation = null
            preview = null
        } else {
            status = Status.CANCELLING
            scheduledJob.cancel(null)
        }
        notifyListeners()
    }

    /** Runs this task in the caller's coroutine, from QUEUED to its final status. */
    suspend fun runCoroutine() = kotlinx.coroutines.coroutineScope { runExportJob(this) }

    suspend fun execute() {
        // Main.immediate runs the continuation without a redispatch when the caller is already on
        // the main thread.
        withContext(Dispatchers.Main.immediate) {
            continuation?.invoke(ImportScope(this, { _, _ -> }, {}))
        }
    }

    // Persists the task state as JSON whenever the status changed since the last write.
    private fun writeStatus() {
        val file = outputFile
        // Repeated notifications with an unchanged status write nothing. While outputFile is null,
        // lastStatus is not updated, so the first write after a file is set still happens.
        if (file == null || lastStatus == status) return
        lastStatus = status
        val json = JSONObject()
            .put("bookID", bookID)
            .put("status", status.name)
            .put("entryCount", entryCount)
            .put("keepPaper", keepPaper)
            .put("pageNumbers", pageNumbers)
            .put("rangeStart", rangeStart)
            .put("rangeEnd", rangeEnd)
        output?.let { result ->
            json.put("file", result.file.name).put("pageCount", result.pageCount)
        }
        // The JSON is built on the calling thread, so the file holds the state at notify time even
        // though the write happens later.
        val bytes = json.toString().toByteArray(Charsets.UTF_8)
        scope.launch { file.writeBytes(bytes) }
    }

    fun notifyListeners() {
        writeStatus()
        // Iterates over a copy so a handler can call its own unregister handle without breaking
        // the loop.
        cancelListeners.toList().forEach { it() }
    }

    /**
     * Same six constants, in the same order, as VideoExportTask.Status.
     */
    enum class Status {
        QUEUED, RUNNING, CANCELLING, READY, FAILED, CANCELLED
    }

    companion object {
        /**
         * Parallelism 1 keeps status writes from running at the same time. SupervisorJob keeps one
         * failed write from cancelling the scope for later writes.
         */
        private val scope = CoroutineScope(Dispatchers.IO.limitedParallelism(1) + SupervisorJob())
        /** The companion runs the PDF tasks: one per book, kept in [registry] while it is known. */
        val DEFAULT_EXECUTOR: Companion get() = this
        private val runScope = CoroutineScope(Dispatchers.Main.immediate + SupervisorJob())

        fun requirePdfTasks(bookId: String): PdfExportTask? = synchronized(registry) { registry[bookId] }

        /** The task known for [bookId] in this process, or null; [context] and [strings] are not needed for it. */
        fun loadCachedTask(context: android.content.Context?, bookId: String, strings: Any?): PdfExportTask? = requirePdfTasks(bookId)

        /** Registers [task] for its book, replacing (and cancelling) an earlier one, and runs it (through [listener] when set). */
        @Suppress("UNCHECKED_CAST")
        fun startPdfTask(task: PdfExportTask, listener: Function1<*, *>?) {
            task.listener = listener as ((PdfExportTask) -> Unit)?
            val previous = synchronized(registry) { registry.put(task.bookID, task) }
            if (previous !== task) previous?.cancel()
            // With the host's enqueuer (NotebookWorkEnqueuer) the task runs in NotebookPDFWorker;
            // without one it runs here.
            val enqueue = task.listener
            if (enqueue != null) enqueue(task) else runScope.launch { task.runExportJob(this) }
        }

        val registry = LinkedHashMap<String, PdfExportTask>()
    }
}
