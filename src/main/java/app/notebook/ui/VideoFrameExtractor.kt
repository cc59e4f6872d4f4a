package app.notebook.ui

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import java.io.File
import kotlinx.coroutines.CoroutineScope

class VideoFrameExtractor(
    private val scope: CoroutineScope,
    private val file: File
) {

    /**
     * Extracts a thumbnail bitmap from a video file.
     * Returns null if the frame cannot be read.
     */
    fun extract(): Bitmap? {
        // Exceptions from opening or reading the file become null instead of propagating.
        return runCatching {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(file.path)
                // Extract the frame at time zero
                return retriever.getFrameAtTime(0L)
            } finally {
                // Runs even if setDataSource throws, freeing the retriever on every path.
                retriever.release()
            }
        }.getOrNull()
    }
}
