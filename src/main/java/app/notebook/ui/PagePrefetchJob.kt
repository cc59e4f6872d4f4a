package app.notebook.ui

import dev.obtafen.ui.PaperMeshView
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

/**
 * Prefetches the pages around [centerIndex].
 */
internal class PagePrefetchJob(
    private val items: List<BitmapSource>,
    private val centerIndex: Int,
) {
    /**
     * With more than one page, first waits for the paper textures to preload; then loads the
     * center page and up to two neighbours on each side, checking for cancellation before each one.
     */
    suspend fun run() {
        if (items.size > 1) PaperMeshView.meshFactory.preloadPaperTextures()
        // Nearest pages load first. Indices outside the list are dropped, so with center 0 of 3
        // items only pages 0, 1 and 2 load.
        intArrayOf(centerIndex, centerIndex + 1, centerIndex - 1, centerIndex + 2, centerIndex - 2)
            .filter { it in items.indices }
            .forEach { index ->
                coroutineContext.ensureActive()
                // The thumbnail is loaded before the full bitmap for each page.
                items[index].getThumbnail()
                items[index].getFullBitmap()
            }
    }
}
