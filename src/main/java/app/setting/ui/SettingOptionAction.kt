package app.setting.ui

import app.util5.AppUtils
import com.lp.diary.time.lock.feature.setting.CommonSettingActivity

/**
 * Called with the position chosen in a settings option list. [values] maps each position to the
 * setting's value (the lists may be in another order than the values, e.g. listOf(1, 0)); the
 * value is applied and [then] refreshes the row's label. Kind 5 is the screen text size
 * (AppUtils.sizeMode); kind 9 is the image scale mode (AppUtils.scaleModeFit). A position outside
 * [values] throws IndexOutOfBoundsException.
 */
class SettingOptionAction(
    private val values: List<Int>,
    private val kind: Int,
    private val then: () -> Any?,
) : (Any?) -> Any? {

    /** The form the scale-mode row builds: kind, values, the settings screen and the follow-up. */
    constructor(kind: Int, values: List<Int>, activity: CommonSettingActivity, then: () -> Any?) : this(values, kind, then)

    override fun invoke(position: Any?): Any? {
        val value = values[position as Int]
        when (kind) {
            5 -> AppUtils.sizeMode = value
            else -> AppUtils.scaleModeFit = value
        }
        then()
        return Unit
    }
}
