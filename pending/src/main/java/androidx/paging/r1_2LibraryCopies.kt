package androidx.paging

// Whole file moved verbatim from r1_2.kt (stays in pending): a copy of Paging/
// kotlinx.coroutines flow internals (a compiled continuation or collector) that nothing in the tree builds.

import java.util.ArrayList

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class r1_2(
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {

    var source: E1_2? = null
    var transform: Function3<Any?, Any?, Any?, Any?>? = null
    var firstList: ArrayList<Any?>? = null
    var secondList: ArrayList<Any?>? = null
    var element: Any? = null
    var firstIndex: Int = 0
    var secondIndex: Int = 0
    var thirdIndex: Int = 0
    var result: Any? = null
    var label: Int = 0

    /**
     * The sign bit of label marks a resume, the same mark q_2.emit checks. The fields hold the
     * state that B_2.e keeps across suspension.
     */
    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        label = label or Integer.MIN_VALUE
        return B_2.e(null, null, this)
    }
}
