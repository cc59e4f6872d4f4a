package app.cancel

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ensureActive

/**
 * Lets blocking work notice that whoever started it has been cancelled. kind selects what
 * [source] is: kind 1 is the coroutine context of the caller (ImportFileCoroutine), whose
 * cancellation makes [throwIfCancelled] throw a CancellationException.
 */
class CancellationToken(private val kind: Int, private val source: Any?) {
    fun throwIfCancelled() {
        when (kind) {
            1 -> (source as CoroutineContext).ensureActive()
            else -> throw IllegalArgumentException("Unknown cancellation token kind $kind")
        }
    }
}
