/*
 * Extracts a video frame off the main thread and keeps it only if export is still ready for that
 * file.
 */
package app.notebook.ui

import android.graphics.Bitmap
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ExportViewModel.loadCoverBitmap(file: File) {
    val bitmap = withContext(Dispatchers.IO) { VideoFrameExtractor(this, file).extract() }
    // The state may change during extraction, so a stale frame is recycled here.
    if (exporting || stage != ExportStage.READY || videoFile != file) {
        bitmap?.recycle()
        return
    }
    setCoverBitmap(bitmap)
}
