/*
 * Draws one page into a fresh 740 by 1050 bitmap while holding the renderer's lock. The bitmap is
 * stored in the shared ref before drawing. If drawing, a bad index or cancellation throws, the
 * bitmap is recycled here and the error is rethrown.
 */
package app.notebook.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import app.callbacks.DispatchingHandler
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

class RenderPageLambda(
    private val owner: PageRenderer,
    private val pageIndex: Int,
    private val pageSpec: PaperPalette,
    private val dimmed: Boolean,
    private val result: Ref.ObjectRef<Bitmap?>
) {
    suspend operator fun invoke(scope: CoroutineScope): Bitmap = synchronized(owner.lock) {
        scope.ensureActive()
        val bitmap = Bitmap.createBitmap(740, 1_050, Bitmap.Config.ARGB_8888)
        result.element = bitmap
        try {
            val canvas = Canvas(bitmap)
            // Maps A5 page points onto the bitmap's pixels
            canvas.scale(740 / 419.52756f, 1_050 / 595.2756f)
            A5PageRenderer.drawPage(
                page = owner.pages[pageIndex],
                canvas = canvas,
                palette = pageSpec,
                fading = dimmed,
                movingMedia = { media, target -> DispatchingHandler(5, owner).invoke(media, target); Unit },
                pageNumber = pageIndex + 1,
                includeInk = false,
                mediaSource = { null }
            )
            // A render cancelled while drawing is discarded instead of returned.
            scope.coroutineContext.ensureActive()
            bitmap
        } catch (notebook: Throwable) {
            // PageRenderer checks isRecycled before recycling, so this recycle is not repeated
            // there.
            bitmap.recycle()
            throw notebook
        }
    }
}
