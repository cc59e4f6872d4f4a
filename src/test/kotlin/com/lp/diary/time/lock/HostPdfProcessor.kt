package com.lp.diary.time.lock

import android.graphics.pdf.LoadParams
import android.graphics.pdf.RenderParams
import android.os.ParcelFileDescriptor
import com.tom_roush.pdfbox.pdmodel.PDDocument
import java.io.FileInputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The host's PDF reader behind PdfRenderer (the platform's pdfium, android.graphics.pdf.PdfProcessor),
 * which Robolectric can't run: opening a document there fails with a NoSuchMethodError on the JVM's
 * FileDescriptor. Here the document's pages and their sizes are read; rendering draws nothing
 * into the bitmap, as nothing drawn shows under legacy graphics.
 */
@Implements(className = "android.graphics.pdf.PdfProcessor", isInAndroidSdk = false)
class HostPdfProcessor {
    private var sizes: List<Pair<Int, Int>> = emptyList()

    @Implementation
    protected fun create(input: ParcelFileDescriptor, params: LoadParams?) {
        PDDocument.load(FileInputStream(input.fileDescriptor).readBytes()).use { pdf ->
            sizes = pdf.pages.map { it.mediaBox.width.toInt() to it.mediaBox.height.toInt() }
        }
    }

    @Implementation
    protected fun getNumPages(): Int = sizes.size

    @Implementation
    protected fun getPageWidth(index: Int): Int = sizes[index].first

    @Implementation
    protected fun getPageHeight(index: Int): Int = sizes[index].second

    @Implementation
    protected fun retainPage(index: Int) {}

    @Implementation
    protected fun releasePage(index: Int) {}

    @Implementation
    protected fun renderPage(index: Int, bitmap: android.graphics.Bitmap, clip: android.graphics.Rect?, transform: android.graphics.Matrix?, params: RenderParams?, form: Boolean) {}

    @Implementation
    protected fun ensurePdfDestroyed() {}
}
