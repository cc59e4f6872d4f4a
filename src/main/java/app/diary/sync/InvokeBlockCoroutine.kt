/*
 * Suspend block that ignores its CoroutineScope, invokes the wrapped NotebookActionReference once
 * and returns its result.
 */
package app.diary.sync

import kotlinx.coroutines.CoroutineScope
import app.notebook.NotebookActionReference

class InvokeBlockCoroutine(
    val function1: NotebookActionReference
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return function1.invoke()
    }
}
