package app.notebook.ui

import kotlin.jvm.internal.Ref

/**
 * The action is read from its ref on each call, so a later reassignment takes effect.
 */
class CounterStep(
    val counter: Ref.IntRef,
    val action: Ref.ObjectRef<() -> Unit>,
    val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            // Kind 0 steps the counter down, any other kind steps it up; the action runs after either
            0 -> {
                counter.element -= 1
                // The counter changes before the action runs, so the action sees the new value.
                action.element.invoke()
            }
            else -> {
                counter.element += 1
                action.element.invoke()
            }
        }
    }
}
