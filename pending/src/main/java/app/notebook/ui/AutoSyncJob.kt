/*
 * Waits the configured auto-flip delay, then, if auto-flip waits for playback, keeps polling every
 * 100 ms while flipping is allowed and an entry is playing or queued, and finally turns forward
 * one page unless flipping is no longer allowed.
 */
package app.notebook.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive

internal class AutoSyncJob(private val owner: BookReaderView)
{
    suspend fun run(scope: CoroutineScope)
    {
        val view = owner
        delay((view.layoutState.autoFlip.delaySeconds() * 1000).toLong())
        while (view.canFlip() && view.layoutState.autoFlip.waitForPlayback && (view.cleanupHelper.currentEntryId != null || view.cleanupHelper.playlist.isNotEmpty())) delay(100L)
        scope.ensureActive()
        if (!view.canFlip()) return
        // Cleared before the page request so no close callback fires for this automatic flip.
        view.closeCallback = null
        view.pageView.requestPage(1)
    }
}
