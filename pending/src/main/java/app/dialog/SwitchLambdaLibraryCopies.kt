package app.dialog

// SwitchLambda's else branch: a copy of kotlinx.coroutines' ThreadState update (updateThreadContext
// into the state's value and element slots), reaching wf.w_2. Only selectors 2, 3 and 8 are built
// anywhere; moved here verbatim and kept in pending.

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

private fun switchLambdaThreadState(selector: Int, first: Any?, second: Any?): Any? =
        when (selector) {
            else -> {
                val state = first as wf.w_2
                val element = second as CoroutineContext.Element
                if (element is ThreadContextElement<*>) {
                    val threadElement = element as ThreadContextElement<Any?>
                    // Slot d of b gets the value from updateThreadContext and slot d of c gets its
                    // element, then d advances. This keeps b and c aligned by index. Both arrays
                    // need one slot per thread-context element, or the write throws
                    // ArrayIndexOutOfBoundsException.
                    val value = threadElement.updateThreadContext(state.a)
                    val index = state.d
                    state.b[index] = value
                    state.d = 1 + index
                    state.c[index] = threadElement
                }
                state
            }
        }
