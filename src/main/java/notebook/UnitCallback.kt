package notebook

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ensureActive

/** Kind 0: the content scanner's interrupt check, which throws once [context]'s job is cancelled. */
class UnitCallback(private val kind: Int, private val context: CoroutineContext) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> context.ensureActive()
            else -> throw IllegalArgumentException("UnitCallback kind $kind")
        }
    }
}
