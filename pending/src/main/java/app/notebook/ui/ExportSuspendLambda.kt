/*
 * Runs an ExportWork built from scope, callback and owner on Dispatchers.Main as a two-step
 * resumable body, where label 0 starts the work and label 1 is the resume after it suspended.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.notebook.ui

import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

/** Runs one [ExportWork] in the `kotlinx.coroutines.Dispatchers.Main` coroutine context. */
class ExportSuspendLambda(
    val scope: kotlinx.coroutines.Job,
    val callback: kotlinx.coroutines.Job,
    val owner: MediaCache,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    var label = 0

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        ExportSuspendLambda(scope, callback, owner, completion as Continuation<Any?>)

    /**
     * The value argument is ignored, because create copies only scope, callback and owner into a
     * fresh instance, which then runs from label 0.
     */
    override fun invoke(value: Any?, completion: Any?): Any? =
        (create(value, completion as Continuation<*>) as ExportSuspendLambda).invokeSuspend(Unit)

    override fun invokeSuspend(result: Any?): Any? {
        if (label == 0) {
            result.throwOnFailure()
            val work = ExportWork(scope, callback, owner, null)
            // Label is set to 1 before the work starts, so a later resume goes to the branch that
            // only rethrows a failure.
            label = 1
            // Runs the wrapper at once with this object as its completion; it yields either the
            // work's result or COROUTINE_SUSPENDED.
            val outcome = (suspend { kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main, work as suspend kotlinx.coroutines.CoroutineScope.() -> Any?) }).startCoroutineUninterceptedOrReturn(this)
            if (outcome === COROUTINE_SUSPENDED) return outcome
        } else if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        else result.throwOnFailure()
        // Whatever the work returned is discarded, and both paths finish with Unit.
        return Unit
    }
}
