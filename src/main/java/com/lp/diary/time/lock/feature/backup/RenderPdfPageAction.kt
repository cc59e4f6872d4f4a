/*
 * Renders one page of the preview's open PdfRenderer into a new white ARGB bitmap and hands it
 * back through bitmapRef. It holds the same lock as ClearPdfCacheAction, so that action cannot
 * close the renderer mid-page. Once the activity is flagged destroyed, it does nothing.
 */
package com.lp.diary.time.lock.feature.backup

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import kotlin.jvm.internal.Ref

class RenderPdfPageAction(
    private val previewActivity: PDFPreviewActivity,
    private val pageIndex: Int,
    private val targetWidth: Int,
    private val bitmapRef: Ref.ObjectRef<Bitmap?>
) {

    suspend fun render() {
        synchronized(previewActivity.lock) {
            // Returning here leaves bitmapRef unchanged.
            if (previewActivity.destroyed.get()) return
            val renderer = previewActivity.pdfRenderer
                ?: error("Required value was null.")
            // The use block closes the page afterwards, since PdfRenderer keeps only one page open
            // at a time.
            renderer.openPage(pageIndex).use { page ->
                // 按目标宽度缩放，高度不超过 3072 像素
                val ratio =
                    minOf(targetWidth.toFloat() / page.width, 3072f / page.height)
                // For example, a 612×792 page at targetWidth 1080 gives ratio min(1.765, 3.879) =
                // 1.765, so the bitmap is 1080×1397. A very tall page is limited by the 3072 cap
                // instead.
                val bw = (page.width * ratio).toInt().coerceAtLeast(1)
                val bh = (page.height * ratio).toInt().coerceAtLeast(1)
                val bmp = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888)
                // Rendering draws over the existing pixels, so the bitmap is filled white first to
                // give the page a white background rather than a transparent one.
                bmp.eraseColor(Color.WHITE)
                page.render(bmp, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                bitmapRef.element = bmp
            }
        }
    }
}
