/*
 * Closes the preview's PDF renderer under the shared lock so no page render overlaps it, then
 * deletes the cache directory outside the lock.
 */
package com.lp.diary.time.lock.feature.backup

class ClearPdfCacheAction(private val previewActivity: PDFPreviewActivity) {

    suspend fun clear() {
        synchronized(previewActivity.lock) {
            previewActivity.pdfRenderer?.close()
            previewActivity.pdfRenderer = null
        }

        previewActivity.directory.deleteRecursively()
    }
}
