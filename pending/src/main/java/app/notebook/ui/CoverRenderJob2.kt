/*
 * Produces an export cover's bytes and hands them back through a shared Ref holder. run() uses the
 * supplied bitmap or renders a closed cover, then stores what c_2.o returns for that cover, the
 * paper matching the book's paper color, the aspect ratio and the colorway's lightness.
 */
package app.notebook.ui

import android.graphics.Bitmap
import dev.obtafen.core.NotebookVideoAspectRatio
import dev.obtafen.ui.CoverRenderer
import kotlin.jvm.internal.Ref

internal class CoverRenderJob2(
    private val bitmap: Bitmap?,
    private val viewModel: ExportViewModel,
    private val result: Ref.ObjectRef<ByteArray?>,
    private val aspectRatio: NotebookVideoAspectRatio,
) {
    fun run() {
        // A cover rendered here belongs to this job and is recycled afterwards
        val cover = bitmap ?: renderCover()
        try {
            val book = viewModel.book
            result.element = com.bumptech.glide.c_2.o(
                cover,
                viewModel.renderer.catalog.findPaperById(book.pageOptions.paperColor),
                aspectRatio,
                book.cover.normalized().isLightColorway,
            )
        } finally {
            if (bitmap == null) {
                cover.recycle()
            }
        }
    }

    private fun renderCover(): Bitmap {
        val book = viewModel.book
        val pageOptions = book.pageOptions
        // (max + 2) / 3 rounds a third of the maximum preview size upward, e.g. 1000 gives 334.
        return CoverRenderer.renderClosedCover(
            CoverRenderer(viewModel.renderer.catalog),
            book.cover,
            pageOptions.paperColor,
            (PaperRenderer.computeMaxPreviewSize() + 2) / 3,
            12,
        )
    }
}
