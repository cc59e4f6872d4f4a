package androidx.paging

// Whole file moved verbatim from s_2.kt (stays in pending): a copy of Paging/
// kotlinx.coroutines flow internals (a compiled continuation or collector) that nothing in the tree builds.

import kotlin.coroutines.jvm.internal.ContinuationImpl

class s_2(
    val owner: E2.g0_2,
    impl: ContinuationImpl?
) : ContinuationImpl(impl) {

    var savedOwner: E2.g0_2? = null
    var savedValue: Te.z_2? = null
    var savedState: zf.d_2? = null
    var result: Any? = null
    var label: Int = 0

    /**
     * Re-enters owner.C with null as its first argument, with the sign bit of label set to mark a
     * resume.
     */
    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        label = label or Integer.MIN_VALUE
        return owner.C(null, this)
    }
}
