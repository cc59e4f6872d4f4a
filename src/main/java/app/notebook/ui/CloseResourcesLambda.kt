/*
 * Waits for both optional jobs, then closes the renderer host and clears the cache, so neither is
 * released while those jobs still run.
 */
package app.notebook.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class CloseResourcesLambda(
    private val first: Job?,
    private val second: Job?,
    private val closeable: CoverRendererHost?,
    private val disposable: MediaCache?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        first?.join()
        second?.join()
        closeable?.close()
        disposable?.clear()
    }
}
