/*
 * Wraps a plain block as a suspend body that executes it on the main thread.
 */
package app.dialog2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Runs [block] on the immediate main dispatcher. */
class LaunchInvokeCoroutine(val block: () -> Any?) : suspend (CoroutineScope) -> Any? {
    /**
     * The immediate main dispatcher skips re-dispatching when the caller is already on the main
     * thread.
     */
    override suspend fun invoke(scope: CoroutineScope): Any? =
        withContext(Dispatchers.Main.immediate, InvokeBlockCoroutine(block))
}
