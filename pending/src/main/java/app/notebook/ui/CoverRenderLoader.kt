package app.notebook.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.withLock
import notebook.CoverStyle

class CoverRenderLoader(
    private val editor: NotebookEditorView,
    private val cover: CoverStyle,
    private val key: String,
    private val size: Int
) {
    suspend operator fun invoke(scope: CoroutineScope): CoverDrawable =
        // Rendering runs under the editor's lock.
        editor.jobHolder.withLock {
            // Checked after the lock is acquired, so a job cancelled while waiting never renders.
            scope.ensureActive()
            NotebookEditorView.zoomRendererOf(editor).createCoverDrawable(
                resources = editor.resources,
                style = cover,
                name = key,
                targetWidth = size
            )
        }
}
