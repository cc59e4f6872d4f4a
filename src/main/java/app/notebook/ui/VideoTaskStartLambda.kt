/*
 * Resumes or restarts the video export for the view model's book. It loads a cached task and
 * restarts the export unless that task is active or READY. Otherwise it sets the stage to
 * GENERATING, invokes the old previewSource and attaches a completion callback to the task. A
 * handle for detaching that callback becomes the new previewSource.
 */
package app.notebook.ui

import android.content.Context
import app.notebook.ui.TaskCallbackRemover as CallbackAction
import app.notebook.ui.VideoExportTask.Status
import kotlinx.coroutines.CoroutineScope

class VideoTaskStartLambda(
    private val host: ExportViewModel
    ) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val c : ExportViewModel = host
        val video = VideoExportTask
        val applicationContext: Context? =
            c.activity.applicationContext
        val absoluteId: String = c.book.id
        c.generateTask = video.limiter.loadCachedTask(
            applicationContext,
            absoluteId,
            c.strings
        )
        val t = c.generateTask
        // A missing or inactive task falls through to the READY check. Only an active or READY
        // task skips the restart.
        if (t == null || !t.isActive()) {
            val t1: VideoExportTask? = c.generateTask
            if (t1 == null || t1.status != Status.READY) {
                c.restartExport()
                return
            }
        }
        c.stage = ExportStage.GENERATING
        // The previous previewSource runs here before it is replaced at the end.
        c.previewSource?.invoke()
        val p3 =  c.generateTask
        // Follow the running task; the stored handle detaches the callback again
        val k1: CallbackAction? = if (p3 != null) {
            val s2 : VideoActionHandler = VideoActionHandler(0, c)
            p3.completionCallbacks.add(s2)
            // The handler is called once right away as well as being registered for completion.
            s2.invoke()
            CallbackAction(p3, 15,
                s2
            )
        } else {
            null
        }
         c.previewSource = k1
    }
}
