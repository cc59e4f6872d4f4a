/*
 * Runs one follow-up step for the common settings screen, picked by the action code, and always
 * returns Unit. Codes 1, 3 and any unlisted code start PerActivity with the bundle built from an
 * empty pair array. Codes 0 and 2 refresh labels instead. The click listener and
 * SettingOneArgAction pass these objects as the actions of their dialogs.
 */
package app.setting.ui

import android.content.Intent
import app.util5.AppUtils
import com.google.android.gms.internal.measurement.W1_2
import com.lp.diary.time.lock.feature.list.PerActivity
import com.lp.diary.time.lock.feature.setting.CommonSettingActivity
import kotlin.Pair

class SettingNoArgAction(
    private val activity: CommonSettingActivity,
    private val action: Int
) : Function0<Any> {
    override fun invoke(): Any {
        val unit = Unit
        return when (action) {
            0 -> {
                // Any nonzero scaleModeFit shows the initial label, and only 0 shows the
                // fullscreen label.
                val textRes = if (AppUtils.scaleModeFit != 0) {
                    com.lp.diary.time.lock.R.string.laboratory_scale_mode_initial
                } else {
                    com.lp.diary.time.lock.R.string.laboratory_scale_mode_fullscreen
                }
                activity.binder.textSeventeen.setText(textRes)
                unit
            }

            1 -> {
                val pairs = emptyArray<Pair<String, Any?>>()
                val bundle = W1_2.x(*pairs)
                val intent = Intent(activity, PerActivity::class.java).putExtras(bundle)
                activity.startActivity(intent)
                unit
            }

            2 -> {
                // Delegates to the activity to refresh its mode label; SettingOneArgAction hands
                // this code to the dialog built from AppUtils.sizeMode.
                activity.updateModeLabel()
                unit
            }

            3 -> {
                val pairs2 = emptyArray<Pair<String, Any?>>()
                val bundle2 = W1_2.x(*pairs2)
                val intent2 = Intent(activity, PerActivity::class.java).putExtras(bundle2)
                activity.startActivity(intent2)
                unit
            }

            else -> {
                val pairs3 = emptyArray<Pair<String, Any?>>()
                val bundle3 = W1_2.x(*pairs3)
                val intent3 = Intent(activity, PerActivity::class.java).putExtras(bundle3)
                activity.startActivity(intent3)
                unit
            }
        }
    }
}
