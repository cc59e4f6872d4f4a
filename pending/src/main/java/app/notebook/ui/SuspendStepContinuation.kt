/*
 * Holds the state passed to BookReader.step across resumptions. invokeSuspend stores the resumed
 * result, sets label's sign bit and calls step again with this object.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.notebook.ui

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class SuspendStepContinuation(
    private val owner: BookReader,
    completion: Continuation<Any?>,
) : ContinuationImpl(completion) {
    @JvmField var stepper: BookReader? = null
    @JvmField var result: Any? = null
    var label = 0

    final override fun invokeSuspend(value: Result<Any?>): Any? {
        result = value
        label = label or Int.MIN_VALUE
        return owner.step(this)
    }
}
