/*
 * Runs the hand-over from the old session to the new one on the owner's dispatcher; withContext
 * suspends the caller until the hand-over has finished.
 */
package app.notebook.ui

import kotlinx.coroutines.withContext

internal class SessionSwapCoroutine(
    private val owner: ExportViewModel,
    private val from: CoverRendererHost?,
    private val to: CoverRendererHost
) {
    suspend fun run() {
        val dispatcher = owner.dispatcher
        withContext(dispatcher) { PreviousSessionReleaser(from, to).run() }
    }
}
