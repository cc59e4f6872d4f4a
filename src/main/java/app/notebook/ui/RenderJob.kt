package app.notebook.ui

import android.graphics.Bitmap
import dev.obtafen.ui.CoverRenderer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

/**
 * Renders the two covers a notebook video shows, on the caller's dispatcher (the export's own
 * thread): first the closed front cover with its coin (flags 12, as the video's cover frames draw
 * it), then the open cover that lies behind the pages. Both are [COVER_WIDTH] px wide, the width
 * of the video's page frames (VideoPageRenderer draws pages 1008 px wide).
 */
internal class RenderJob(private val exporter: ExportViewModel) : suspend (CoroutineScope) -> Pair<Bitmap, Bitmap> {
    override suspend fun invoke(scope: CoroutineScope): Pair<Bitmap, Bitmap> {
        val book = exporter.book
        val paperColor = book.pageOptions.paperColor
        val closed = CoverRenderer.renderClosedCover(exporter.renderer, book.cover, paperColor, COVER_WIDTH, 12)
        scope.ensureActive()
        val open = exporter.renderer.render(book.cover, exporter.renderer.catalog.findPaperById(paperColor))
        return closed to open
    }

    private companion object {
        const val COVER_WIDTH = 1008
    }
}
