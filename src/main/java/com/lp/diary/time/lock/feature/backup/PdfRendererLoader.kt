/*
 * Opens a PDF read-only under the activity's lock, unless the activity is marked destroyed. It
 * then stores the renderer and its page count on the activity.
 */
package com.lp.diary.time.lock.feature.backup

import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.io.File

class PdfRendererLoader(
    private val activity: PDFPreviewActivity,
    private val file: File,
) {
    suspend fun run() {
        synchronized(activity.lock) {
            if (!activity.destroyed.get()) {
                val fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
                val renderer = try {
                    PdfRenderer(fd)
                } catch (e: Exception) {
                    // If PdfRenderer rejects the file, the descriptor is closed before rethrowing
                    // so it isn't left open.
                    fd.close()
                    throw e
                }
                activity.pdfRenderer = renderer
                activity.pageCount = renderer.pageCount
            }
        }
    }
}
