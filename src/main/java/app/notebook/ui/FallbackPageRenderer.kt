package app.notebook.ui

import android.graphics.Bitmap
import dev.obtafen.ui.A5PaperStyle

/**
 * The page shown where a notebook page has no content of its own (VideoPageRenderer's second paper
 * resource, the back of a sheet): the paper's face colour without ruling, at the A5 page size.
 */
object FallbackPageRenderer {
    @JvmStatic
    fun render(palette: PaperPalette): Bitmap = A5PageRenderer.renderBlankPage(A5PaperStyle.BLANK, palette)
}
