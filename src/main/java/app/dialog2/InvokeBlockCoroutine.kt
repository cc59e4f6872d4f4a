package app.dialog2

import kotlinx.coroutines.CoroutineScope

/** Coroutine body that runs [block] and returns its result. */
class InvokeBlockCoroutine(val block: () -> Any?) : suspend (CoroutineScope) -> Any? {
    /**
     * The scope is ignored; block runs directly in the caller's context.
     */
    override suspend fun invoke(scope: CoroutineScope): Any? = block()
}
