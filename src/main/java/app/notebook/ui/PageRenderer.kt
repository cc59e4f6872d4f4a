/*
 * Renders pages off the main thread and frees the shared cache, locking on the same object that
 * each render holds.
 */
package app.notebook.ui

import android.graphics.Bitmap
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import notebook.ElementList

class PageRenderer(val lock: MediaCache, val pages: List<ElementList>) {
    /**
     * Shares the lock with RenderPageLambda, so clearing never overlaps a render.
     */
    fun recycle(): Unit = synchronized(lock) {
        lock.clear()
    }

    suspend fun renderPage(pageIndex: Int, pageSpec: PaperPalette, dimmed: Boolean): Bitmap? {
        // Lets the render publish its bitmap early, so this catch can free it even when the render
        // throws.
        val result = Ref.ObjectRef<Bitmap?>()
        return try {
            withContext(Dispatchers.Default) {
                RenderPageLambda(this@PageRenderer, pageIndex, pageSpec, dimmed, result).invoke(this)
            }
        } catch (throwable: Throwable) {
            // Frees the bitmap of a failed or cancelled render
            result.element?.takeUnless(Bitmap::isRecycled)?.recycle()
            throw throwable
        }
    }

    companion object
}
