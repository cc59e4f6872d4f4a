package app.dialog2

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.io.File

/** The preview image of a PDF export: thumbnail.jpg in the export's folder. */
object PdfThumbnails {
    /**
     * Writes the first page of [pdf] into [folder]/thumbnail.jpg, one pixel per PDF point on white.
     * Without a PDF, or one without pages, nothing is written.
     */
    fun write(folder: File, pdf: File?) {
        if (pdf == null || !pdf.isFile) return
        ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY).use { descriptor ->
            PdfRenderer(descriptor).use { renderer ->
                if (renderer.pageCount == 0) return
                renderer.openPage(0).use { page ->
                    val bitmap = Bitmap.createBitmap(page.width.coerceAtLeast(1), page.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
                    try {
                        bitmap.eraseColor(Color.WHITE)
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                        File(folder, "thumbnail.jpg").outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                    } finally {
                        bitmap.recycle()
                    }
                }
            }
        }
    }
}
