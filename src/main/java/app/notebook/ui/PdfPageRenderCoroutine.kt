/*
 * Renders one page to a bitmap under a mutex, so only one render at a time runs through the shared
 * renderer or PDF document. A supplied PageRenderer is used when present; otherwise the page is
 * drawn from the open PdfRenderer. The bitmap is stored in the holder before the cancellation
 * check, so a cancelled caller may still leave a result behind.
 */
package app.notebook.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.pdf.PdfRenderer
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

suspend fun CoroutineScope.pdfPageRenderCoroutine(mutex: Mutex, bitmapHolder: Ref.ObjectRef<Bitmap?>, renderer: PageRenderer?, pageIndex: Int, palette: PaperPalette, useFallback: Boolean, documentHolder: Ref.ObjectRef<PdfRenderer?>) {
            mutex.withLock {
                if (renderer != null) {
                    bitmapHolder.element = renderer.renderPage(pageIndex, palette, useFallback)
                } else {
                    val pdf = documentHolder.element
                    // Throws IllegalArgumentException if no PDF document is open.
                    requireNotNull(pdf)
                    val bitmap = pdf.openPage(pageIndex).use { page ->
                        // Fit the page into an 840 x 1190 box, keeping at least one pixel per side.
                        val scale = minOf(840f / page.width, 1190f / page.height)
                        val w = (page.width * scale).toInt().coerceAtLeast(1)
                        val h = (page.height * scale).toInt().coerceAtLeast(1)
                        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).also {
                            // Filling with white first keeps areas the page leaves unpainted from
                            // staying transparent.
                            Canvas(it).drawColor(android.graphics.Color.WHITE)
                            page.render(it, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                        }
                    }
                    bitmapHolder.element = bitmap
                }
            }
            ensureActive()
        }
