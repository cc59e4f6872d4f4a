/*
 * Performs one lock-settings step on LockManagerActivity, chosen by actionType. Action 0 opens
 * SecurityQuestionsDialog and redraws the settings from its callback. Action 1 offers a
 * single-choice list of lock safe-time values. Action 2 starts PerActivity, and any other value
 * enables the biometric lock.
 */
package app.lock.callbacks

import android.content.Intent
import app.notebook.ui.TimelineCallbacks
import app.settings.AppSettingsUtils
import com.google.android.gms.internal.measurement.W1_2
import com.lp.diary.time.lock.feature.dialog.AppDialogs
import com.lp.diary.time.lock.feature.dialog.GlassOptionDialog
import com.lp.diary.time.lock.feature.list.PerActivity
import com.lp.diary.time.lock.feature.lock.LockManagerActivity

class LockScreenAction(
    val activity: LockManagerActivity,
    val actionType: Int,
) : () -> Unit {

    override operator fun invoke(): Unit {
        when (actionType) {
            0 -> {
                LockManagerActivity.DEFAULT_VALUE
                SecurityQuestionsDialog.show(activity, true) { activity.renderSettings() }
            }

            1 -> {
                LockManagerActivity.DEFAULT_VALUE
                val flow = LockManagerListener(activity, 0)
                // Each pair maps a stored lock_safe_time value to the string resource of its
                // label, and labels are listed in this order.
                val options = listOf(Pair(0, 2131952889), Pair(1, 2131952885), Pair(3, 2131952886), Pair(5, 2131952887))
                val current = AppSettingsUtils.lock_safe_time
                val title = activity.getString(2131952884)
                val items = options.map { activity.getString(it.second) }
                // A stored value that is not in the list, such as 2, gives -1, and the first
                // option (value 0) is then preselected.
                val index = options.indexOfFirst { it.first == current }
                // TimelineCallbacks receives the option pairs, the current value and a
                // LockManagerListener in mode 0 to handle the pick.
                AppDialogs.showOptionList(activity, title, items, if (index < 0) 0 else index, GlassOptionDialog.Action.Close, activity.getString(2131952888), true, TimelineCallbacks(options, current, flow, 1))
            }

            2 -> {
                LockManagerActivity.DEFAULT_VALUE
                activity.startActivity(
                    Intent(activity, PerActivity::class.java).putExtras(W1_2.x(*arrayOf())),
                )
            }

            else -> {
                LockManagerActivity.enableBiometricLock(activity)
            }

        }
    }
}
