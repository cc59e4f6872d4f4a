package app.notebook.ui

import android.graphics.Bitmap
import notebook.ElementList

/**
 * A page's fallback bitmap: the page drawn without its media, or null when even that fails.
 * The cache is kept so the fallback shares the page's media cache lifetime.
 */
class DrawerCallback(
    private val layout: ElementList,
    private val cache: MediaCache,
    private val palette: PaperPalette,
    private val mediaSource: (String) -> Bitmap?,
) : () -> Bitmap? {
    override fun invoke(): Bitmap? = try {
        val bitmap = A5PageRenderer.createPageBitmap()
        A5PageRenderer.drawPage(layout, A5PageRenderer.createScaledCanvas(bitmap), palette, mediaSource = { null })
        bitmap
    } catch (e: Exception) {
        null
    }
}
