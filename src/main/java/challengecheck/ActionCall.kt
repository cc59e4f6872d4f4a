package challengecheck

import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * A one-argument action that dispatches on [kind] (chart ActionDispatcher builds it).
 * Kind 18: [receiver] is the screen's CoroutineScope and [argument] the activity; the argument
 * of invoke is a suspend step on that activity (the day-num challenge's dialogs), launched in the
 * scope so that it ends with the screen.
 */
class ActionCall(
    @JvmField val receiver: Any?,
    @JvmField val kind: Int,
    @JvmField val argument: Any?,
) : (Any?) -> Any? {
    override fun invoke(o: Any?): Any? {
        when (kind) {
            18 -> {
                val scope = receiver as CoroutineScope
                val activity = argument as AppCompatActivity
                @Suppress("UNCHECKED_CAST")
                val step = o as suspend (AppCompatActivity) -> Unit
                scope.launch { step(activity) }
            }
            else -> throw IllegalArgumentException("ActionCall: no kind $kind")
        }
        return Unit
    }
}
