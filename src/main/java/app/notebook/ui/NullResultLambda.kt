/*
 * Suspend function object whose invocation ignores its scope and always returns null.
 */
package app.notebook.ui

import kotlinx.coroutines.CoroutineScope

internal class NullResultLambda {
    suspend operator fun invoke(scope: CoroutineScope): Any? = null
}
