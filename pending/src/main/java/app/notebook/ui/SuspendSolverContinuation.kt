/*
 * Holds the state passed to PageFlip.loadCover across resumptions. invokeSuspend stores the
 * resumed result, sets label's sign bit and calls loadCover again with this object.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.notebook.ui

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class SuspendSolverContinuation(
    private val owner: PageFlip,
    completion: Continuation<Any?>,
) : ContinuationImpl(completion) {
    @JvmField var solver: PageFlip? = null
    @JvmField var result: Any? = null
    var label = 0

    final override fun invokeSuspend(value: Result<Any?>): Any? {
        result = value
        label = label or Int.MIN_VALUE
        return owner.loadCover(this)
    }
}
