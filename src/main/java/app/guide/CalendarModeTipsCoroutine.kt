/*
 * Shows a single spotlight tip over the frame layout the first time calendar mode is used, unless
 * the caller reports it was already shown. It builds one TipsTarget styled from the current theme
 * and queues it on a CallHandler tied to the fragment. It hands GuideTipsManager in as the flow's
 * state, then starts the sequence.
 */
package app.guide

import androidx.fragment.app.Fragment
import android.graphics.Typeface
import android.widget.FrameLayout
import androidx.work.impl.model.f
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.tips.TipsTarget
import app.ui.graphics.CallHandler
import java.util.Collections
import java.util.LinkedList

class CalendarModeTipsCoroutine(
    private val calendarTipsShown: Boolean,
    private val currentFragment: Fragment?,
    private val flFrame: FrameLayout?
) {
    suspend fun run() {
        if (calendarTipsShown) {
            return
        }
        val tipsFlow = CallHandler(currentFragment)
        val tipsTargetTitle = f.k(2131952089)
        val tipsTargetDescription = f.k(2131952088)

        val NewYear_tips = TipsTarget(flFrame, tipsTargetTitle, tipsTargetDescription)
        // Uses the transition manager's theme when it is a ThemeColors, otherwise falls back to
        // ThemeManager's current theme; its weekday color becomes the highlight.
        val theme = ThemeTransitionManager.instance.getCurrentTheme() as? ThemeColors ?: ThemeManager.getCurrentTheme()
        val highlightColor = theme.getWeekdayColor()

        NewYear_tips.highlightColor = highlightColor
        NewYear_tips.titleAlpha = 0.9f
        NewYear_tips.titleColor = 2131100728
        NewYear_tips.descTextSize = 12
        NewYear_tips.textAlpha = 0.8f
        NewYear_tips.descriptionColor = 2131100728
        NewYear_tips.circleColor = 2131100728
        val typeface = Typeface.SANS_SERIF
        if (typeface == null) {
            throw IllegalArgumentException("Cannot use a null typeface")
        }
        NewYear_tips.titleTypeface = typeface
        NewYear_tips.descTypeface = typeface
        NewYear_tips.cancelable = true
        NewYear_tips.autoDismiss = false
        NewYear_tips.dismissOnTargetClick = false
        NewYear_tips.circleRadius = 60

        // The handler's context is treated as the list of pending targets; the new target is
        // appended to whatever it already holds.
        val targets = tipsFlow.context as LinkedList<TipsTarget?>
        Collections.addAll(targets, NewYear_tips)
        tipsFlow.state = GuideTipsManager
        // 有提示且尚未开始时才开始展示
        if (!targets.isEmpty() && !tipsFlow.active) {
            tipsFlow.active = true
            tipsFlow.showNext()
        }
    }
}
