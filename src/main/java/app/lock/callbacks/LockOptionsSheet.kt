/*
 * Builds themed bottom-sheet menus in code. buildRow makes one horizontal row with a title, an
 * optional detail line, an optional badge, and an optional chevron with click handling.
 * showOptionsSheet stacks a header row, one row per list entry and a trailing row into a
 * scrollable BottomSheetDialog with rounded top corners. Colors come from ThemeTransitionManager's
 * current theme when it is a ThemeColors, and from ThemeManager otherwise. With dark set, text,
 * ripple and background use fixed grey shades instead, picked by the resolved theme's isDarkMode.
 * Entry handlers capture the dialog, so the dialog is created before any row.
 */
package app.lock.callbacks

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.callbacks.BoundActionDispatcher
import androidx.core.graphics.ColorUtils
import app.dialog2.TaskDispatcher
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.util5.AppUtils
import com.google.android.material.bottomsheet.BottomSheetDialog

object LockOptionsSheet {

    /**
     * Only a row given an action gets the chevron, a ripple or selectable foreground, focusability
     * and a click listener. A row with neither badge nor action is plain text.
     */
    fun buildRow(
        context: AppCompatActivity,
        title: String,
        detail: String? = null,
        dark: Boolean = false,
        badge: String? = null,
        action: (() -> Any?)? = null,
        description: String? = null,
    ): LinearLayout {
        val themeTransitionManager = ThemeTransitionManager
        var currentTheme = themeTransitionManager.getCurrentTheme()
        // The transition manager's theme wins only when it is a ThemeColors. Otherwise
        // ThemeManager's theme supplies every non-dark color in this row.
        val colors = if (currentTheme is ThemeColors) {
            currentTheme
        } else {
            ThemeManager.getCurrentTheme()
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            minimumHeight = AppUtils.dpToPx(64)
            val padding = AppUtils.dpToPx(20)
            val verticalPadding = AppUtils.dpToPx(12)
            setPadding(padding, verticalPadding, padding, verticalPadding)
            // A row may carry its own spoken description (a badge row builds one below instead).
            if (description != null) contentDescription = description
            addView(LinearLayout(context).apply {
                // Orientation 1 is VERTICAL, so the detail line stacks under the title.
                orientation = 1
                addView(TextView(context).apply {
                    text = title
                    // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so these text sizes follow screen
                    // density but not the user's font scale.
                    setTextSize(1, 14.0f)
                    setTextColor(
                        if (dark) {
                            // Dark rows read the theme again here instead of using colors. They
                            // pick near-white text in dark mode and near-dark text otherwise.
                            val t_rgbfromIntResponse = themeTransitionManager.getCurrentTheme() as? ThemeColors
                            val isDarkMode = (t_rgbfromIntResponse ?: ThemeManager.getCurrentTheme()).isDarkMode()
                            if (isDarkMode) Color.rgb(240, 240, 242) else Color.rgb(36, 36, 38)
                        } else {
                            colors.getSubtitleColor()
                        }
                    )
                })
                if (detail != null) {
                    addView(TextView(context).apply {
                        text = detail
                        setTextSize(1, 12.0f)
                        setTextColor(
                            if (dark) {
                                val t_rgbfromIntResponse = themeTransitionManager.getCurrentTheme() as? ThemeColors
                                val isDarkMode = (t_rgbfromIntResponse ?: ThemeManager.getCurrentTheme()).isDarkMode()
                                if (isDarkMode) Color.rgb(160, 160, 166) else Color.rgb(115, 115, 118)
                            } else {
                                // In non-dark rows the detail text color lies three quarters of
                                // the way from the day text color to the subtitle color.
                                ColorUtils.blendARGB(colors.getDayTextColor(), colors.getSubtitleColor(), 0.75f)
                            }
                        )
                        setPadding(0, AppUtils.dpToPx(4), 0, 0)
                    })
                }
            }, LinearLayout.LayoutParams(0, -2, 1f))
            if (badge != null) {
                addView(TextView(context).apply {
                    text = badge
                    setTextSize(1, 11.0f)
                    setTextColor(colors.getSubtitleColor())
                    setPadding(
                        AppUtils.dpToPx(8),
                        AppUtils.dpToPx(4),
                        AppUtils.dpToPx(8),
                        AppUtils.dpToPx(4)
                    )
                    background = GradientDrawable().apply {
                        setColor(
                            ColorUtils.blendARGB(colors.getDayTextColor(), colors.getSubtitleColor(), 0.08f)
                        )
                        cornerRadius = AppUtils.dpToPx(6).toFloat()
                    }
                }, LinearLayout.LayoutParams(-2, -2).apply {
                    marginEnd = AppUtils.dpToPx(12)
                })
                // With a badge, the whole row becomes one screen-reader stop. For example, title
                // "PIN", badge "On" and no detail read as "PIN, On", because filterNotNull drops
                // the null detail.
                isScreenReaderFocusable = true
                contentDescription = arrayOf(
                    title,
                    badge,
                    detail
                ).filterNotNull().joinToString(", ")
            }
            if (action != null) {
                addView(TextView(context).apply {
                    text = "\u203A"
                    setTextSize(1, 24.0f)
                    setTextColor(
                        if (dark) {
                            val t_rgbfromIntResponse = themeTransitionManager.getCurrentTheme() as? ThemeColors
                            val isDarkMode = (t_rgbfromIntResponse ?: ThemeManager.getCurrentTheme()).isDarkMode()
                            if (isDarkMode) Color.rgb(160, 160, 166) else Color.rgb(115, 115, 118)
                        } else {
                            ColorUtils.blendARGB(colors.getDayTextColor(), colors.getSubtitleColor(), 0.75f)
                        }
                    )
                    // Value 2 is IMPORTANT_FOR_ACCESSIBILITY_NO, so the decorative chevron is not
                    // announced.
                    importantForAccessibility = 2
                })
                // The resolved selectable background is used only in the non-dark branch below.
                val resolveAttribute = TypedValue()
                context.getTheme()
                    .resolveAttribute(android.R.attr.selectableItemBackground, resolveAttribute, true)
                foreground = if (dark) {
                    val t_rgbfromIntResponse = themeTransitionManager.getCurrentTheme() as? ThemeColors
                    val isDarkMode = (t_rgbfromIntResponse ?: ThemeManager.getCurrentTheme()).isDarkMode()
                    // Dark rows get a ripple in the chosen grey at alpha 40 of 255. The opaque
                    // white ColorDrawable (-1) acts as the mask and keeps the ripple inside the
                    // row bounds.
                    RippleDrawable(
                        ColorStateList.valueOf(
                            ColorUtils.setAlphaComponent(
                                if (isDarkMode) {
                                    Color.rgb(160, 160, 166)
                                } else {
                                    Color.rgb(115, 115, 118)
                                }, 40
                            )
                        ), null, ColorDrawable(-1)
                    )
                } else {
                    context.getDrawable(resolveAttribute.resourceId)
                }
                isFocusable = true
                // Each click invokes the action, and its return value is discarded.
                setOnClickListener { action() }
            }
        }
    }

    fun showOptionsSheet(
        activity: AppCompatActivity,
        title: String,
        list: List<Pair<String, () -> Any?>>,
        dark: Boolean,
    ) {
        val themeTransitionManager = ThemeTransitionManager
        var currentTheme = themeTransitionManager.getCurrentTheme()
        val colors = if (currentTheme is ThemeColors) {
            currentTheme
        } else {
            ThemeManager.getCurrentTheme()
        }
        // The dialog is created first because every entry row and the trailing row capture it in
        // their dispatchers.
        val bottomSheetDialog = BottomSheetDialog(activity)
        val backgroundColor = if (dark) {
            val t_rgbfromIntResponse = themeTransitionManager.getCurrentTheme() as? ThemeColors
            val isDarkMode = (t_rgbfromIntResponse ?: ThemeManager.getCurrentTheme()).isDarkMode()
            if (isDarkMode) Color.rgb(20, 20, 22) else Color.rgb(250, 250, 250)
        } else {
            // Non-dark sheets take their background from the theme's list color.
            colors.getListColor(8)
        }
        val linearLayout = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(
                AppUtils.dpToPx(4),
                AppUtils.dpToPx(16),
                AppUtils.dpToPx(4),
                AppUtils.dpToPx(24)
            )
            background = GradientDrawable().apply {
                this.setColor(
                    backgroundColor
                )
                val f = AppUtils.dpToPx(20).toFloat()
                // The radii are x/y pairs for top-left, top-right, bottom-right and bottom-left,
                // so only the top two corners are rounded by 20dp.
                setCornerRadii(floatArrayOf(f, f, f, f, 0.0f, 0.0f, 0.0f, 0.0f))
            }
        }
        // The header row gets no action, so it is neither clickable nor focusable.
        linearLayout.addView(buildRow(activity, title, null, dark))
        // Each entry's handler is wrapped with the dialog in a BoundActionDispatcher built with
        // code 20. An empty list leaves only the header row and the trailing row.
        list.forEach {
            linearLayout.addView(
                buildRow(
                    activity,
                    it.first,
                    null,
                    dark,
                    null,
                    BoundActionDispatcher(bottomSheetDialog, 20, it.second)
                )
            )
        }
        // The trailing row is always added last, and its click goes to a TaskDispatcher built with
        // code 15 and this dialog.
        linearLayout.addView(
            buildRow(
                activity,
                activity.getString(2131952018),
                null,
                dark,
                null,
                TaskDispatcher(15, bottomSheetDialog)
            )
        )
        // Wrapping the rows in a ScrollView keeps long lists reachable when they are taller than
        // the sheet.
        bottomSheetDialog.setContentView(ScrollView(activity).apply { addView(linearLayout) })
        // The listener is registered before show(), so it receives the dialog, the content layout
        // and the background color on the first display.
        bottomSheetDialog.setOnShowListener(
            BottomSheetShowListener(
                bottomSheetDialog,
                linearLayout,
                backgroundColor
            )
        )
        bottomSheetDialog.show()
    }
}
