package androidx.paging

// Whole file moved verbatim from r0_2.kt (stays in pending): a copy of Paging/
// kotlinx.coroutines flow internals (a compiled continuation or collector) that nothing in the tree builds.

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.CoroutineSingletons
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Suspend block that passes an Nb.B_2 built from transform to sessionStore.d, then completes with
 * Unit.
 */
class r0_2(
    completion: Continuation<Any?>?,
    val sessionStore: A0_2,
    val transform: uf.d_2
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

    var label: Int = 0

    /**
     * create ignores value, so every run starts at label 0 and keeps no scope.
     */
    override fun create(value: Any?, completion: Continuation<Any?>): Continuation<Any?> {
        return r0_2(completion, sessionStore, transform)
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1 as kotlinx.coroutines.CoroutineScope, p2 as Continuation<Any?>) as r0_2).invokeSuspend(Unit)
    }

    override fun invokeSuspend(result: Any?): Any? {
        val coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED
        when (label) {
            0 -> {
                ResultKt.throwOnFailure(result)
                val collector = sessionStore.d
                val update = Nb.B_2(7, transform)
                // Set before the call so that a resume lands in label 1 and only rethrows a
                // failure.
                label = 1
                if (collector.a(update, this) === coroutineSingletons) {
                    return coroutineSingletons
                }
            }
            1 -> ResultKt.throwOnFailure(result)
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
    }
}
