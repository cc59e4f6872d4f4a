/*
 * Carries one call of BookReaderView.reloadPages through its suspensions: each resume stores the
 * result here and re-enters reloadPages with this object, passing null twice and additive false.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.notebook.ui

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/** Continuation of [BookReaderView.reloadPages]; the fields keep its state across suspensions. */
class CoverContinuation(
    val coverOwner: BookReaderView,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var view: BookReaderView? = null
    var items: List<Any?>? = null
    var savedFirst: Any? = null
    var savedSecond: Any? = null
    var savedThird: Any? = null
    var savedFourth: Any? = null
    var savedFifth: Any? = null
    var coverCrashed: Boolean = false
    var savedIndex: Int = 0
    var savedCount: Int = 0
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // OR-ing in Int.MIN_VALUE sets only the sign bit, so the low bits still hold the step; for
        // example, label 2 becomes 0x80000002.
        label = label or Int.MIN_VALUE
        return BookReaderView.reloadPages(coverOwner, null, null, additive = false, this)
    }
}
