/*
 * Renders the first page of a PDF file into a fixed 740 by 1050 bitmap; the descriptor, renderer
 * and page are each closed by use, in reverse order of opening.
 */
package app.notebook.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.io.File

object FirstPageRenderer {
    // Renders page one on a white background; any failure yields null.
    suspend fun renderFirstPage(file: File): Bitmap? = runCatching {
        ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).use { fd -> PdfRenderer(fd).use { renderer ->
            renderer.openPage(0).use { page ->
                val bitmap = Bitmap.createBitmap(740, 1050, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                // The page is drawn over this fill, so transparent areas of the PDF come out white
                // rather than clear.
                canvas.drawColor(Color.WHITE)
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                bitmap
            }
        } }
    }.getOrNull()
}
