/*
 * Suspend block that ignores its CoroutineScope and runs the wrapped EditorLambda once.
 */
package app.diary.sync

import app.ad.EditorLambda
import kotlinx.coroutines.CoroutineScope

class InvokeActionCoroutine(
    val function1: EditorLambda
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        function1.invoke()
    }
}
