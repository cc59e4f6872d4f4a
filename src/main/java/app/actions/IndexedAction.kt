package app.actions

import com.lp.diary.time.lock.feature.list.PremiumGate

/**
 * A prompt button's action chosen by [kind]. Kind 13: the to-do page's checkbox-list upgrade
 * prompt; its button opens the premium screen over the activity on top.
 */
class IndexedAction(private val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        when (kind) {
            13 -> PremiumGate.startPerActivity(com.dylanc.longan.topActivity)
            else -> error("IndexedAction: kind $kind is built nowhere")
        }
        return Unit
    }
}
