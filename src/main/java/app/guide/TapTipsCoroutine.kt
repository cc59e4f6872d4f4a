/*
 * Shows two spotlight tips on the timeline, one on the month tabs view and one on a second view,
 * the first time diary filtering is offered. It returns early when the tips were already shown,
 * when there is no binding or when either view is missing. Both targets are styled alike from the
 * current theme and queued in order on a CallHandler. Clicking a tip clicks the second view
 * through ViewClickListener.
 */
package app.guide

import androidx.fragment.app.Fragment
import android.graphics.Typeface
import android.view.View
import androidx.work.impl.model.f
import app.tips.TipsTarget
import app.ui.graphics.CallHandler
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.databinding.TimelineBinding
import layout.PreferenceFactory
import java.util.Collections
import java.util.LinkedList

class TapTipsCoroutine(
    private val tipsShown: Boolean,
    private val currentFragment: Fragment?,
    private val anchorHolder: TimelineBinding?
) {
    suspend fun run() {
        PreferenceFactory.log(Thread.currentThread().name, ":准备展示tap提示", "GuideManager")

        // Logging happens before this check, so it is written even when nothing is shown.
        if (tipsShown) {
            return
        }

        if (anchorHolder != null) {
            // Any exception inside, such as a failed cast of the handler's context, is swallowed,
            // and the user simply sees no tips.
            try {
                val root = anchorHolder.containerView
                // Both views must be found in the binding's container; if either is absent,
                // nothing is queued.
                val monthTabs = root.findViewById<View>(2131362085)
                if (monthTabs != null) {
                    val calVBin = root.findViewById<View>(2131362076)
                    if (calVBin != null) {
                        val tipsFlow = CallHandler(currentFragment)
                        // The handler's context is used as the list the targets are added to.
                        val coll = tipsFlow.context as LinkedList<TipsTarget?>

                        val tipsMonth = TipsTarget(
                            monthTabs,
                            f.k(2131952491),
                            f.k(2131952488)
                        )

                        val transitionManager = ThemeTransitionManager.instance
                        // Falls back to ThemeManager when the transition manager's theme is not a
                        // ThemeColors.
                        val theme = transitionManager.getCurrentTheme() as? ThemeColors ?: ThemeManager.getCurrentTheme()
                        tipsMonth.highlightColor = theme.getWeekdayColor()
                        tipsMonth.titleAlpha = 0.9f
                        tipsMonth.titleColor = 2131100728
                        tipsMonth.descTextSize = 12
                        tipsMonth.textAlpha = 0.8f
                        tipsMonth.descriptionColor = 2131100728
                        tipsMonth.circleColor = 2131100728
                        val typeface = Typeface.SANS_SERIF
                        if (typeface == null) {
                            throw IllegalArgumentException("Cannot use a null typeface")
                        }
                        tipsMonth.titleTypeface = typeface
                        tipsMonth.descTypeface = typeface
                        tipsMonth.cancelable = true
                        tipsMonth.autoDismiss = false
                        tipsMonth.dismissOnTargetClick = false
                        tipsMonth.circleRadius = 60

                        val tips = TipsTarget(
                            calVBin,
                            f.k(2131952490),
                            f.k(2131952487)
                        )

                        // The theme is read again for the second target, so both use the same
                        // theme unless it changes between the two reads.
                        val tipsTheme = transitionManager.getCurrentTheme() as? ThemeColors ?: ThemeManager.getCurrentTheme()
                        tips.highlightColor = tipsTheme.getWeekdayColor()
                        tips.titleAlpha = 0.9f
                        tips.titleColor = 2131100728
                        tips.descTextSize = 12
                        tips.textAlpha = 0.8f
                        tips.descriptionColor = 2131100728
                        tips.circleColor = 2131100728
                        if (typeface == null) {
                            throw IllegalArgumentException("Cannot use a null typeface")
                        }
                        tips.titleTypeface = typeface
                        tips.descTypeface = typeface
                        tips.cancelable = true
                        tips.autoDismiss = false
                        tips.dismissOnTargetClick = false
                        tips.circleRadius = 60

                        // Order matters: the month tabs tip comes before the second view's tip.
                        Collections.addAll(coll, tipsMonth, tips)
                        // Clicks on the tips are forwarded to calVBin as a real click.
                        tipsFlow.state = ViewClickListener(calVBin)
                        // 有提示且尚未开始时才开始展示
                        if (!coll.isEmpty() && !tipsFlow.active) {
                            tipsFlow.active = true
                            tipsFlow.showNext()
                        }
                    }
                }
            } catch (ignored: Exception) {
            }
        }
    }
}
