package observer

import androidx.lifecycle.Observer
import com.lp.diary.time.lock.feature.premium.PremiumActivity
import com.lp.diary.time.lock.feature.premium.PremiumBtnPannel

/**
 * PremiumActivity's VIP state observer (kind 1): a VIP user sees the channel card, anyone else the
 * purchase cards and the restore button.
 */
class ObserverBinder(private val kind: Int, private val activity: PremiumActivity) : Observer<Any> {
    override fun onChanged(value: Any) {
        when (kind) {
            1 -> {
                val panel = activity.binder.btnPanel as PremiumBtnPannel
                if (value == true) panel.applyChinaCardVisibility() else panel.applyGlobalCardVisibility()
            }
            else -> error("ObserverBinder kind $kind")
        }
    }
}
