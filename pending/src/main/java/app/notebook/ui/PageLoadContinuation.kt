/*
 * Resumes a suspended resetState call on owner: invokeSuspend stores the outcome, flags label and
 * re-enters resetState with this continuation.
 */
package app.notebook.ui

import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class PageLoadContinuation(owner: BookReaderView, completion: ContinuationImpl) :
        ContinuationImpl(completion) {
    val owner = owner
    lateinit var loader: BookReaderView

    lateinit var result: Any

    var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sets the sign bit and keeps the low bits of label unchanged.
        label = label or Int.MIN_VALUE
        return resetState(owner, this)
    }
}
