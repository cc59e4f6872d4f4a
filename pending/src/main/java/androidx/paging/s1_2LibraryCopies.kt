package androidx.paging

// Whole file moved verbatim from s1_2.kt (stays in pending): a copy of Paging/
// kotlinx.coroutines flow internals (a compiled continuation or collector) that nothing in the tree builds.

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.CoroutineSingletons
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Runs block with a y1_2 built from the caller's scope and flow, then completes with Unit.
 */
class s1_2(
    val flow: uf.d_2,
    val block: Function2<Any?, Any?, Any?>,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

    var label: Int = 0
    var scope: Any? = null

    override fun create(value: Any?, completion: Continuation<Any?>): Continuation<Any?> {
        val lambda = s1_2(flow, block, completion)
        // The scope must be kept on the new instance. invokeSuspend casts it to kotlinx.coroutines.CoroutineScope, which
        // fails on null.
        lambda.scope = value
        return lambda
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return create(p1 as kotlinx.coroutines.CoroutineScope, p2 as Continuation<Any?>).invokeSuspend(Unit)
    }

    override fun invokeSuspend(result: Any?): Any? {
        val coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED
        when (label) {
            0 -> {
                ResultKt.throwOnFailure(result)
                val scope = this.scope as kotlinx.coroutines.CoroutineScope
                val newScope = y1_2(scope, flow)

                // Set before the call so that a resume after suspension only rethrows a failure.
                label = 1
                if (block.invoke(newScope, this) === coroutineSingletons) {
                    return coroutineSingletons
                }
            }
            1 -> {
                ResultKt.throwOnFailure(result)
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
    }
}
