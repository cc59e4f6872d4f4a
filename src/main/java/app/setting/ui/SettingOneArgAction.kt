/*
 * Handles one-argument callbacks for the common settings screen: each action code casts the
 * argument to the type its caller supplies, acts on it and returns Unit. Codes 0 and 2 put turning
 * switchTwo on behind a dialog, and code 1 opens LaboratoryActivity. Code 3, code 5 and the
 * default branch build option lists for AppState.firstDayOfWeek, AppUtils.sizeMode and
 * AppUtils.scaleModeFit. In each list the displayed rows pair with a list of stored values, and
 * the preselected row is the current value's position in that list.
 */
package app.setting.ui

import android.content.Intent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.work.impl.model.f
import app.common2.DateTimeHelper
import app.setting.ui.SettingOptionAction as ActionDispatcher
import app.display.AppState
import app.notebook.ui.ChoiceCallback
import app.util5.AppUtils
import app.util6.ErrorReporter
import com.google.android.gms.internal.measurement.W1_2
import com.lp.diary.time.lock.feat.cnative.NativeLib
import com.lp.diary.time.lock.feature.chart.ActionDispatcher as OptionSelectedAction
import com.lp.diary.time.lock.feature.dialog.DialogOption
import com.lp.diary.time.lock.feature.dialog.AppDialogs
import com.lp.diary.time.lock.feature.dialog.GlassOptionDialog
import com.lp.diary.time.lock.feature.setting.CommonSettingActivity
import com.lp.diary.time.lock.feature.setting.LaboratoryActivity
import per.goweii.layer.dialog.DialogLayer

class SettingOneArgAction(
    private val activity: CommonSettingActivity,
    private val action: Int
) : Function1<Any?, Any> {
    override fun invoke(arg: Any?): Any {
        val unit = Unit
        return when (action) {
            0 -> {
                // The argument must be a DialogLayer, or the cast throws ClassCastException. Code
                // 2 passes this code as the callback of its layer dialog.
                val layer = arg as DialogLayer
                // switchTwo is checked directly only when both conditions hold. Otherwise a type 6
                // prompt is shown whose action, SettingNoArgAction code 4, opens PerActivity.
                if (ErrorReporter.getInstance().shouldBypassInit() && NativeLib.isTextFormattingReady()) {
                    activity.binder.switchTwo.setChecked(true)
                } else {
                    AppDialogs.showPromptDialogWithText(
                        6,
                        activity,
                        SettingNoArgAction(activity, 4),
                        null
                    )
                }
                unit
            }

            1 -> {
                val view = arg as ConstraintLayout
                val pairs = emptyArray<Pair<String, Any?>>()
                val bundle = W1_2.x(*pairs)
                val intent = Intent(activity, LaboratoryActivity::class.java).putExtras(bundle)
                activity.startActivity(intent)
                unit
            }

            2 -> {
                val view = arg as View
                // Turning switchTwo on goes through a layer dialog whose callback is code 0 of
                // this class, while turning it off happens at once.
                if (!activity.binder.switchTwo.checked) {
                    AppDialogs.showLayerDialog(
                        activity,
                        f.k(com.lp.diary.time.lock.R.string.DimensionProblem),
                        null,
                        SettingOneArgAction(activity, 0),
                        12
                    )
                } else {
                    activity.binder.switchTwo.setChecked(false)
                }
                unit
            }

            3 -> {
                val view = arg as ConstraintLayout
                // Day values in the order the options are listed
                val indices = listOf(2, 3, 4, 5, 6, 7, 1)
                val string = activity.getString(com.lp.diary.time.lock.R.string.nt_choose_start_time)
                // If firstDayOfWeek is not one of the seven values, indexOf below returns -1. For
                // example, a value of 1 preselects row 6, the last row, and a value of 2
                // preselects row 0.
                val weekday = AppState.firstDayOfWeek
                // indices is always a Collection here, so the capacity is its size, 7, and the
                // fallback of 10 is never used.
                val collectionSizeOrDefault = (if (indices is Collection<*>) indices.size else 10)
                val list = ArrayList<DialogOption>(collectionSizeOrDefault)
                for (element in indices) {
                    list.add(DialogOption(DateTimeHelper.getWeekdayLabel(element), null))
                }
                AppDialogs.showOptionList(
                    activity,
                    string,
                    list.map { it.title },
                    indices.indexOf(weekday),
                    GlassOptionDialog.Action.Close,
                    null,
                    false,
                    ChoiceCallback(indices.toMutableList<Any>(), 2)
                )
                unit
            }

            4 -> {
                // The argument must be a Boolean or the cast throws. The label is rebuilt from
                // AppState.firstDayOfWeek whatever the Boolean's value.
                val isChecked = arg as Boolean
                val weekdayLabel = DateTimeHelper.getWeekdayLabel(AppState.firstDayOfWeek)
                activity.binder.textTwentyThree.setText(weekdayLabel)
                unit
            }

            5 -> {
                val view5 = arg as ConstraintLayout
                // Row positions equal the stored values 0 to 2, so a sizeMode of 1 preselects the
                // medium row and a value outside this range gives -1.
                val indices5 = listOf(0, 1, 2)
                val options5 = listOf(
                    DialogOption(
                        activity.getString(com.lp.diary.time.lock.R.string.menu_screen_text_small),
                        activity.getString(com.lp.diary.time.lock.R.string.screen_text_small_detail)
                    ),
                    DialogOption(
                        activity.getString(com.lp.diary.time.lock.R.string.menu_screen_text_medium),
                        activity.getString(com.lp.diary.time.lock.R.string.screen_text_medium_detail)
                    ),
                    DialogOption(
                        activity.getString(com.lp.diary.time.lock.R.string.menu_screen_text_large),
                        activity.getString(com.lp.diary.time.lock.R.string.screen_text_large_detail)
                    )
                )
                val string5 = activity.getString(com.lp.diary.time.lock.R.string.menu_screen_text_size)
                val selected5 = indices5.indexOf(AppUtils.sizeMode)
                AppDialogs.showOptionList(
                    activity,
                    string5,
                    options5.map { it.title },
                    selected5,
                    GlassOptionDialog.Action.Confirm,
                    null,
                    false,
                    OptionSelectedAction(indices5, 5, SettingNoArgAction(activity, 2))
                )
                unit
            }

            else -> {
                val view6 = arg as ConstraintLayout
                // The values run in reverse row order: the first row stands for 1 and the second
                // for 0, so a scaleModeFit of 0 preselects row 1.
                val indices6 = listOf(1, 0)
                val options6 = listOf(
                    DialogOption(
                        activity.getString(com.lp.diary.time.lock.R.string.laboratory_page_scale_mode_list_content_1),
                        activity.getString(com.lp.diary.time.lock.R.string.laboratory_page_scale_mode_list_content_1_detail)
                    ),
                    DialogOption(
                        activity.getString(com.lp.diary.time.lock.R.string.laboratory_page_scale_mode_list_content_2),
                        activity.getString(com.lp.diary.time.lock.R.string.laboratory_page_scale_mode_list_content_2_detail)
                    )
                )
                AppDialogs.showOptionList(
                    activity,
                    activity.getString(com.lp.diary.time.lock.R.string.laboratory_page_scale_mode),
                    options6.map { it.title },
                    indices6.indexOf(AppUtils.scaleModeFit),
                    GlassOptionDialog.Action.Confirm,
                    null,
                    false,
                    ActionDispatcher(9, indices6, activity, SettingNoArgAction(activity, 0))
                )
                unit
            }
        }
    }
}
