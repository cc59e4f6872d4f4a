package androidx.paging

// Whole file moved verbatim from q_2.kt (stays in pending): a copy of Paging/
// kotlinx.coroutines flow internals (a compiled continuation or collector) that nothing in the tree builds.

import kotlin.Pair
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.CoroutineSingletons
import kotlinx.coroutines.flow.FlowCollector

class q_2 : FlowCollector<Any?> {

    val downstream: FlowCollector<Any?>

    constructor(downstream: FlowCollector<Any?>) {
        this.downstream = downstream
    }

    /**
     * Passes on only the second part of each Pair and drops it when null. Pair(1, "a") emits "a",
     * while Pair(1, null) emits nothing. A value that is not a Pair throws a ClassCastException.
     */
    override fun emit(value: Any?, continuation: Continuation<Any?>): Any? {
        // Reuse the continuation when it is being resumed, otherwise start a new one
        val `$continuation` = (if (continuation is `ConflatedEventBus$special$$inlined$mapNotNull$1$2$1`) {
            val existing = continuation
            // A set sign bit means this continuation is being resumed, and subtracting it restores
            // the plain label. Otherwise a new continuation wraps the caller's.
            if ((existing.label and Int.MIN_VALUE) != 0) {
                existing.label -= Int.MIN_VALUE
                existing
            } else null
        } else null) ?: `ConflatedEventBus$special$$inlined$mapNotNull$1$2$1`(this, continuation)

        val `$result` = `$continuation`.result
        val coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED

        when (`$continuation`.label) {
            0 -> {
                ResultKt.throwOnFailure(`$result`)
                val second = (value as Pair<*, *>).second
                if (second != null) {
                    `$continuation`.label = 1
                    if (downstream.emit(second, `$continuation`) === coroutineSingletons)
                        return coroutineSingletons
                }
                return Unit
            }
            1 -> {
                ResultKt.throwOnFailure(`$result`)
                return Unit
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
    }
}
