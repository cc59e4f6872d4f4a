/*
 * Turns a click on the common settings screen into one step, chosen by the action code fixed at
 * construction. Codes 1 and 3 try to switch the animation mode to 1 or 2. Codes 2, 4 and any
 * unlisted code forward the click by calling performClick on another binder row, so that row's own
 * listener does the work. Code 0 closes the activity and code 5 sets mode 0.
 */
package app.setting.ui

import android.view.View
import androidx.work.impl.model.f
import com.lp.diary.time.lock.R
import app.settings.AppSettingsUtils
import app.util6.ErrorReporter
import com.lp.diary.time.lock.feat.cnative.NativeLib
import com.lp.diary.time.lock.feature.dialog.AppDialogs
import com.lp.diary.time.lock.feature.setting.CommonSettingActivity

class SettingClickListener(
    private val activity: CommonSettingActivity,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                activity.finish()
            }

            1 -> {
                // Nothing happens when mode 1 is already saved, so a repeated tap neither
                // reapplies the mode nor shows the prompt.
                if (AppSettingsUtils.save_animation_mode != 1) {
                    // Switch directly only when initialisation may be skipped and the native side is ready
                    if (ErrorReporter.getInstance().shouldBypassInit() && NativeLib.isTextFormattingReady()) {
                        activity.setAnimationMode(1, true)
                        return
                    }
                    // Otherwise the saved mode is reapplied with false instead of switching to 1.
                    // Then a type 4 prompt is shown whose action, SettingNoArgAction code 3, opens
                    // PerActivity.
                    activity.setAnimationMode(AppSettingsUtils.save_animation_mode, false)
                    AppDialogs.showPromptDialogWithText(
                        4,
                        activity,
                        SettingNoArgAction(activity, 3),
                        f.k(R.string.setting_page_animation_message)
                    )
                }
            }

            2 -> {
                activity.binder.layoutThree.performClick()
            }

            3 -> {
                // Same flow as code 1 but for mode 2, except that the prompt's action is
                // SettingNoArgAction code 1, which also opens PerActivity.
                if (AppSettingsUtils.save_animation_mode != 2) {
                    if (ErrorReporter.getInstance().shouldBypassInit() && NativeLib.isTextFormattingReady()) {
                        activity.setAnimationMode(2, true)
                        return
                    }
                    activity.setAnimationMode(AppSettingsUtils.save_animation_mode, false)
                    AppDialogs.showPromptDialogWithText(
                        4,
                        activity,
                        SettingNoArgAction(activity, 1),
                        f.k(R.string.settings_animation_aspect_message)
                    )
                }
            }

            4 -> {
                activity.binder.layoutFour.performClick()
            }

            5 -> {
                // Mode 0 is applied directly, without the readiness check or the prompt that modes
                // 1 and 2 go through.
                activity.setAnimationMode(0, true)
            }

            else -> {
                activity.binder.layoutTwo.performClick()
            }
        }
    }
}
