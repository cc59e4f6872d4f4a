package app.notebook.ui

import android.graphics.Bitmap
import notebook.ElementList

/**
 * Renders one page with its media: invoked with true for the full page bitmap, with false for a
 * quarter-size thumbnail. Each is rendered once and kept while it is not recycled.
 */
class PageBitmapLoader(
    private val cache: MediaCache,
    private val layout: ElementList,
    private val palette: PaperPalette,
    private val mediaSource: (String) -> Bitmap?,
) : (Boolean) -> Bitmap? {
    private var full: Bitmap? = null
    private var thumbnail: Bitmap? = null

    @Synchronized
    override fun invoke(fullSize: Boolean): Bitmap? {
        val page = full?.takeUnless { it.isRecycled } ?: A5PageRenderer.createPageBitmap().also { bitmap ->
            A5PageRenderer.drawPage(layout, A5PageRenderer.createScaledCanvas(bitmap), palette, mediaSource = mediaSource)
            full = bitmap
        }
        if (fullSize) return page
        return thumbnail?.takeUnless { it.isRecycled }
            ?: Bitmap.createScaledBitmap(page, maxOf(1, page.width / 4), maxOf(1, page.height / 4), true).also { thumbnail = it }
    }
}
