package app.notebook.ui

import android.content.ClipData
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.FrameLayout
import app.notebook.NotebookWorkEnqueuer
import java.io.File
import java.io.IOException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * The buttons of the video export dialog, by [kind]: 2 back, 3 done, 4 play the preview,
 * 5 full-screen player, 6 the primary action (generate, cancel or save, by stage), 7 share.
 */
class DialogClickAction(private val kind: Int, private val dialog: ExportViewModel) : () -> Unit {
    override fun invoke() {
        when (kind) {
            2 -> dialog.handleBack()
            3 -> dialog.dismiss()
            4 -> {
                // Playback starts from the beginning; the first rendered frame starts the clock.
                dialog.restartPreview()
                dialog.waiting = true
                dialog.updateControls()
            }
            5 -> dialog.showFullscreenPlayer()
            6 -> when (dialog.stage) {
                ExportStage.SETTINGS -> dialog.startVideoGeneration()
                ExportStage.GENERATING -> dialog.generateTask?.cancel()
                ExportStage.READY -> {
                    val file = dialog.videoFile ?: return
                    // Disabled until the save job ends; the job restores the button.
                    dialog.closing = true
                    dialog.primaryAction.isEnabled = false
                    dialog.scope.launch { ExportVideoJob(dialog, file).invoke(this) }
                }
            }
            else -> dialog.shareVideo()
        }
    }
}

/** The dialog's content view: [content] fills it. */
class ContentFrame(context: Context, content: View) : FrameLayout(context) {
    init {
        addView(content, LayoutParams(-1, -1))
    }
}

/**
 * Queues the notebook video for the current options: the task renders the prepared notebook
 * into an MP4 and the video worker runs it in the foreground.
 */
fun ExportViewModel.startVideoGeneration() {
    val source = player ?: return
    val chosen = options
    val task = VideoExportTask(
        book.id,
        strings.A("videoGenerating"),
        strings.A("videoReady"),
        strings.A("exportFailed"),
        strings.A("cancel"),
        chosen,
    ) { reporter ->
        coroutineScope {
            @Suppress("UNCHECKED_CAST")
            val report = reporter as? (Any?) -> Any?
            val file = VideoExporter(source, chosen) { progress -> report?.invoke(progress) }.export(this)
            FileDurationResult(file, source.buildTimeline(chosen).totalSeconds)
        }
    }
    synchronized(VideoExportTask.activeTasks) { VideoExportTask.activeTasks[book.id] = task }
    generateTask = task
    stage = ExportStage.GENERATING
    NotebookWorkEnqueuer(activity, 1).invoke(task)
    refreshUi()
    // The dialog follows the queued task as it follows one found when it opens.
    scope.launch(block = VideoTaskStartLambda(this))
}

/** Copies the exported video into the shared Movies collection. */
fun ExportViewModel.saveVideo(file: File) {
    val resolver = activity.contentResolver
    val values = ContentValues().apply {
        put(MediaStore.Video.Media.DISPLAY_NAME, file.name)
        put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
        put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES)
    }
    val uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values) ?: throw IOException("video-save-failed")
    try {
        (resolver.openOutputStream(uri) ?: throw IOException("video-save-failed")).use { output ->
            file.inputStream().use { it.copyTo(output) }
        }
    } catch (e: Exception) {
        resolver.delete(uri, null, null)
        throw e
    }
}

/** Shares the exported video through the export provider. */
fun ExportViewModel.shareVideo() {
    val file = videoFile ?: return
    val uri = Uri.Builder().scheme("content")
        .authority(activity.packageName + ".obtafen.exports").appendPath(file.name)
        .build()
    val intent = Intent(Intent.ACTION_SEND).setType("video/mp4")
        .putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    intent.clipData = ClipData.newRawUri(file.name, uri)
    activity.startActivity(Intent.createChooser(intent, strings.A("videoShare")))
}

/**
 * Releases a preview that was replaced: the old preparation and export jobs are awaited first,
 * so nothing still draws with the host or renderer when they close.
 */
internal class ReleasePreviewTask(
    private val prepare: kotlinx.coroutines.Job?,
    private val export: kotlinx.coroutines.Job?,
    private val host: CoverRendererHost?,
    private val renderer: TimelineFrameRenderer?,
) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) {
        prepare?.join()
        export?.join()
        renderer?.close()
        host?.close()
    }
}

/** The frame renderer of the current preview host, made on first use. */
internal fun ExportViewModel.frameRendererFor(host: CoverRendererHost): TimelineFrameRenderer =
    frameRenderer ?: TimelineFrameRenderer(host.renderer).also { frameRenderer = it }

/* What the preference-writing job reads from the dialog. */
val ExportViewModel.invokeProvider: app.notebook.prefs.PageSource get() = readingPreferences
/** The dialog is closing or no longer shown, so errors are not displayed. */
val ExportViewModel.isDetached: Boolean get() = closing || !rootLayout.isAttachedToWindow
/** The status line that shows errors. */
val ExportViewModel.errorText: android.widget.TextView get() = statusView

fun androidx.work.impl.model.l_2.lookup(key: String): String = A(key)

/** Detaches [callback] from [task]'s completion callbacks ([kind] 15). */
class TaskCallbackRemover(
    private val task: VideoExportTask,
    private val kind: Int,
    private val callback: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        task.completionCallbacks.remove(callback)
    }
}

/**
 * Applies the followed export task's state to the dialog ([kind] 0): progress while it runs, the
 * finished file when it is ready, and back to the settings when it failed or was cancelled.
 */
class VideoActionHandler(private val kind: Int, private val dialog: ExportViewModel) : () -> Unit {
    override fun invoke() {
        val task = dialog.generateTask ?: return
        when (task.status) {
            VideoExportTask.Status.QUEUED, VideoExportTask.Status.RUNNING, VideoExportTask.Status.CANCELLING -> {
                val percent = (task.progress * 100).toInt().coerceIn(0, 100)
                dialog.stage = ExportStage.GENERATING
                dialog.exportProgress.progress = (task.progress * 1000).toInt().coerceIn(0, 1000)
                dialog.progressLabel.text = "$percent%"
            }
            VideoExportTask.Status.READY -> {
                dialog.videoFile = task.output?.file
                dialog.stage = ExportStage.READY
                dialog.videoFile?.let { dialog.coverJob = dialog.scope.launch { dialog.loadCoverBitmap(it) } }
            }
            VideoExportTask.Status.FAILED -> {
                dialog.stage = ExportStage.SETTINGS
                dialog.statusView.text = dialog.strings.A("exportFailed")
                dialog.statusView.visibility = View.VISIBLE
            }
            VideoExportTask.Status.CANCELLED -> dialog.stage = ExportStage.SETTINGS
        }
        dialog.refreshUi()
    }
}

/** Writes the pending video choices into the stored preferences; see [StorageErrorCoroutine]. */
suspend fun ExportViewModel.collectStorageErrors() = StorageErrorCoroutine(this).execute()
