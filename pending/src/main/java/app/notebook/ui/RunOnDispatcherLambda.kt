/*
 * Runs the playback starter for the item under NonCancellable, so cancelling the caller cannot
 * interrupt it.
 */
package app.notebook.ui

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import notebook.ReadingAnchor

class RunOnDispatcherLambda(private val host: CoverView, private val item: ReadingAnchor) {
    suspend operator fun invoke() {
        withContext(NonCancellable) {
            PlaybackStarter(host, item).invoke()
        }
    }
}
