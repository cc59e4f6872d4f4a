/*
 * Loads a PDF off the main thread and shows its first page, or a failure state.
 */
package com.lp.diary.time.lock.feature.backup

import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun PDFPreviewActivity.loadPdfPreview() {
    try {
        val pdfFile = withContext(Dispatchers.IO) { checkNotNull(pdfPreviewContinuation()) }
        withContext(Dispatchers.IO) { PdfRendererLoader(this@loadPdfPreview, pdfFile).run() }
        // A document with no pages throws here and ends in showLoadFailed.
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
