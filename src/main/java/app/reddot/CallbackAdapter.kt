package app.reddot

import android.util.Log
import kotlin.jvm.internal.Ref

/**
 * A Boolean result callback, picked by kind.
 * Kind 3: the editor's "watch an ad to unlock this date" prompt (target the editor view model,
 * captured the chosen date). No rewarded-ad service runs in this build, so a confirm unlocks
 * nothing and the entry keeps its date; a cancel does nothing.
 * Kind 4: the async premium check of TierAnalyzer; target is the BooleanRef that receives the
 * result.
 */
class CallbackAdapter(
    @JvmField val target: Any?,
    @JvmField val kind: Int,
    @JvmField val captured: Any?,
) : Function1<Any?, Unit> {

    override fun invoke(p0: Any?) {
        val result = p0 as Boolean
        when (kind) {
            3 -> {
                if (result) {
                    Log.i("CallbackAdapter", "no rewarded ad available, date $captured stays locked")
                }
            }
            4 -> (target as Ref.BooleanRef).element = result
        }
    }
}
