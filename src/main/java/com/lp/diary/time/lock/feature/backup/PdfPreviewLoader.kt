package com.lp.diary.time.lock.feature.backup

import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun PDFPreviewActivity.loadPdfPreview() {
    try {
        val pdfFile = withContext(Dispatchers.IO) { checkNotNull(pdfPreviewContinuation()) }
        withContext(Dispatchers.IO) {
            val descriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY)
            // The renderer owns the descriptor once made; a file it can't read leaves it to close here.
            pdfRenderer = try { PdfRenderer(descriptor) } catch (e: Exception) { descriptor.close(); throw e }.also { pageCount = it.pageCount }
        }
        // Zero pages throws here and ends in the failure path below.
        check(pageCount > 0)
        image.post {
            renderPage(0)
        }
    } catch (cancelled: CancellationException) {
        throw cancelled
    } catch (e: Exception) {
        showLoadFailed()
    }
}
