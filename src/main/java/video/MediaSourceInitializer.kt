package video

import android.media.MediaExtractor
import android.media.MediaMetadataRetriever
import java.io.IOException

/**
 * Points a retriever or an extractor at one kind of video source (a ByteBuffer, an
 * AssetFileDescriptor or a ParcelFileDescriptor), so a video frame decoder can read it.
 */
interface MediaSourceInitializer {
    fun setRetrieverSource(retriever: MediaMetadataRetriever, source: Any)

    @Throws(IOException::class)
    fun setExtractorSource(extractor: MediaExtractor, source: Any)
}
