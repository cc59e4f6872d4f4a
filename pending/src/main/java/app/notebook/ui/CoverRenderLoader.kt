/*
 * Produces a cover drawable for one style, paper color and pixel width by calling CoverRenderer
 * with the editor's zoom renderer and resources, serialized with other holders of the editor's
 * jobHolder lock.
 */
package app.notebook.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.withLock
import dev.obtafen.ui.CoverRenderer
import notebook.CoverStyle

class CoverRenderLoader(
    private val editor: NotebookEditorView,
    private val cover: CoverStyle,
    private val key: String,
    private val size: Int
) {
    suspend operator fun invoke(scope: CoroutineScope): CoinBitmapDrawable =
        // Rendering runs under the editor's lock.
        editor.jobHolder.withLock {
            // Checked after the lock is acquired, so a call cancelled while waiting does no
            // rendering.
            scope.ensureActive()
            CoverRenderer.createCoverDrawable(
                renderer = NotebookEditorView.zoomRendererOf(editor),
                resources = editor.resources,
                requested = cover,
                paperColor = key,
                widthPx = size
            )
        }
}
