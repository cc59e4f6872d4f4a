/*
 * Fills the owner's scores map with a MovieMedia entry for each non-image media element. It finds
 * each file on the IO dispatcher and reads its duration with MediaMetadataRetriever. The owner's
 * cached layout is cleared under its lock first, even when media is excluded. Resources already in
 * scores are skipped, so repeated calls only probe new ones.
 */
package app.notebook.ui

import android.media.MediaMetadataRetriever
import app.notebook.DiaryFileResolver
import app.notebook.MotionVideoLocateLambda
import notebook.MediaMetadata.Kind
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

internal class MediaDurationLoader(
    private val owner: VideoPageRenderer,
    private val includeMedia: Boolean,
    private val callback: DiaryFileResolver?
) {
    suspend fun load(scope: CoroutineScope) {
        synchronized(owner.lock) { owner.cachedLayout = null }
        if (!includeMedia) return

        val mediaElements = owner.document.elements
            .flatMap { it.elements }
            .filter { it.kind == "media" && it.media?.kind != Kind.IMAGE }

        for (element in mediaElements) {
            val resourceId = element.resourceId ?: continue
            if (owner.scores.containsKey(resourceId)) continue
            scope.ensureActive()
            // A missing callback fails only once a media element that still needs loading is
            // reached.
            val archive = callback ?: throw IllegalStateException("video-unavailable")
            val file = withContext(Dispatchers.IO, MotionVideoLocateLambda(archive, resourceId))
                ?: throw IllegalStateException("video-unavailable")

            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(file.path)
                // The metadata is in milliseconds, so a value of "2500" becomes 2.5 seconds. A
                // missing or unparsable value becomes 0.0 and fails the check below.
                val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    ?.toDoubleOrNull()
                    ?.div(1000.0)
                    ?: 0.0
                require(duration > 0 && duration.isFinite()) { "video-unavailable" }
                owner.scores[resourceId] = MovieMedia(resourceId, file, duration)
            } finally {
                retriever.release()
            }
        }
    }
}
