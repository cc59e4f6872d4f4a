package callbacks

import androidx.appcompat.app.AppCompatActivity
import app.timelock.ChallengeActionCallback

/**
 * The action of the day-num challenge dialog shown when a challenge starts (ChallengeRewardLambda,
 * kind 4, the only kind built): the dialog (ChallengeFragment) closes itself after calling it and
 * the first day is already stored, so nothing is left to do on [activity].
 */
class ActivityCallback(private val kind: Int, private val activity: AppCompatActivity) : ChallengeActionCallback {
    override fun accept(value: Any?) {
        when (kind) {
            4 -> Unit
            else -> error("ActivityCallback: kind $kind is built nowhere (${activity.localClassName})")
        }
    }
}
