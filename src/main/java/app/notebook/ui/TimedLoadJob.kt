/*
 * Loads a video for one playback generation, giving up after eight seconds. The result is applied
 * to the controller only if the slot still matches its generation and the controller is active and
 * not released. It then lays out the surface and prepares media for that slot. Timeouts and other
 * exceptions both go to onPlaybackFailed.
 */
package app.notebook.ui

import app.notebook.DiaryFileResolver
import app.notebook.ui.NotebookVideoController as LoadHost
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withTimeout

internal class TimedLoadJob(
    private val slot: Int,
    private val host: LoadHost,
    private val source: DiaryFileResolver,
    private val key: String,
) : suspend (CoroutineScope) -> Unit {
    /** The form the controller builds, with the compiler's (unused) completion slot. */
    constructor(slot: Int, host: LoadHost, source: DiaryFileResolver, key: String, completion: kotlin.coroutines.Continuation<*>?) :
        this(slot, host, source, key)

    override suspend fun invoke(coroutineScope: CoroutineScope) {
        try {
            val loaded = withTimeout(8_000L) {
                source.loadVideo(key)
            }
            // ensureActive throws if the job was cancelled while the load was finishing, so a
            // stale result is never applied.
            coroutineScope.ensureActive()
            // A newer generation or a stopped controller makes this load obsolete, and it is
            // dropped without reporting a failure.
            if (slot != host.generation || !host.active || host.released) return
            host.playJob = null
            host.videoFile = loaded.first
            host.transform = loaded.second
            host.layoutSurface()
            host.prepareMedia(slot)
        } catch (error: CancellationException) {
            // Only a timeout counts as a failed load; other cancellations propagate.
            if (error !is TimeoutCancellationException) throw error
            host.onPlaybackFailed(slot)
        } catch (error: Exception) {
            host.onPlaybackFailed(slot)
        }
    }
}
