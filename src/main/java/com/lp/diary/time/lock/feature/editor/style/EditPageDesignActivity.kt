/*
 * Builds a settings screen where the user picks a top style, a bottom style and an on/off switch,
 * and writes each choice to DesignSettings as soon as it changes. onCreate runs in a fixed order:
 * it binds the inflated views, colors them from AppPreferences and the current theme, attaches
 * listeners, and then checks the controls that match the stored settings. A radio button only
 * writes its value when it becomes checked, so unchecking never overwrites a setting. Nothing is
 * saved on exit, because every change has already been stored.
 */
package com.lp.diary.time.lock.feature.editor.style

import com.google.android.gms.internal.measurement.D1_2
import app.theme.ThemeColors
import P4.EditPageDesignBinding
import app.ui.insets.ScreenInfo
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.radiobutton.MaterialRadioButton
import com.lp.common.uimodule.switcher.SwitchButton
import com.lp.common.uimodule.view.CommonCloseTopBar
import com.lp.diary.time.lock.R
import app.util5.AppUtils.Companion as ClickUtils
import app.theme.transition.ThemeTransitionManager
import androidx.annotation.StringRes
import app.launch.BaseActivity

class EditPageDesignActivity : BaseActivity() {

    /**
     * Assigned only in onCreate; reading it earlier, as getScreenInfo does, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binder: EditPageDesignBinding

    /**
     * Must only be called after onCreate has set binder, since it passes binder.root for both view
     * arguments.
     */
    override fun getScreenInfo(): ScreenInfo {
        return ScreenInfo(
            this@EditPageDesignActivity,
            binder.root,
            binder.root,
            false,
            true,
            null
        )
    }

    /**
     * Returns Unit, so a theme change does not recolor this screen; its colors are read once in
     * onCreate.
     */
    override fun applyTheme(appTheme: ThemeColors) = Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflate the layout and bind its views; a missing view fails with its resource name
        val view: View = LayoutInflater.from(this).inflate(2131558439, null, false)
        // Holds the id of the lookup in progress, so the exception below can name the exact view
        // that was not found; it starts at the first id so an early failure is reported too.
        var missingId = 2131362507
        // Each lookup result is checked for null, and the first null ends the block with null;
        // some views are only checked for presence and are not kept.
        val inflated: EditPageDesignBinding? = run {
            val clickView = D1_2.n<android.view.View>(2131362507, view) ?: return@run null
            missingId = 2131362688
            if (D1_2.n<android.view.View>(2131362688, view) as LinearLayout? == null) return@run null
            missingId = 2131362935
            if (D1_2.n<android.view.View>(2131362935, view) as ConstraintLayout? == null) return@run null
            missingId = 2131362936
            if (D1_2.n<android.view.View>(2131362936, view) as ConstraintLayout? == null) return@run null
            missingId = 2131362937
            if (D1_2.n<android.view.View>(2131362937, view) as ConstraintLayout? == null) return@run null
            missingId = 2131362938
            if (D1_2.n<android.view.View>(2131362938, view) as ConstraintLayout? == null) return@run null
            missingId = 2131362939
            if (D1_2.n<android.view.View>(2131362939, view) as ConstraintLayout? == null) return@run null
            missingId = 2131363014
            val styleRadio4 = D1_2.n<android.view.View>(2131363014, view) as MaterialRadioButton?
                ?: return@run null
            missingId = 2131363015
            val styleRadio3 = D1_2.n<android.view.View>(2131363015, view) as MaterialRadioButton?
                ?: return@run null
            missingId = 2131363002
            val styleRadio0 = D1_2.n<android.view.View>(2131363002, view) as MaterialRadioButton?
                ?: return@run null
            missingId = 2131363003
            val styleRadio1 = D1_2.n<android.view.View>(2131363003, view) as MaterialRadioButton?
                ?: return@run null
            missingId = 2131363004
            val styleRadio2 = D1_2.n<android.view.View>(2131363004, view) as MaterialRadioButton?
                ?: return@run null
            // A plain cast, so a root that is not a ConstraintLayout throws ClassCastException
            // instead of taking the null path.
            val root = view as ConstraintLayout
            missingId = 2131363209
            val switchButton = D1_2.n<android.view.View>(2131363209, view) as SwitchButton?
                ?: return@run null
            missingId = 2131363308
            val topBar = D1_2.n<android.view.View>(2131363308, view) as CommonCloseTopBar?
                ?: return@run null
            missingId = 2131363313
            if (D1_2.n<android.view.View>(2131363313, view) as TextView? == null) return@run null
            missingId = 2131363357
            val labelBottom = D1_2.n<android.view.View>(2131363357, view) as TextView?
                ?: return@run null
            missingId = 2131363358
            val labelTop = D1_2.n<android.view.View>(2131363358, view) as TextView?
                ?: return@run null
            EditPageDesignBinding(
                root, clickView, styleRadio4, styleRadio3, styleRadio0, styleRadio1, styleRadio2,
                root, switchButton, topBar, labelBottom, labelTop, 3
            )
        }
        // Turns a failed binding into an exception carrying the resource name of missingId, so a
        // broken layout fails at once and is never half bound.
        binder = inflated ?: throw NullPointerException(
            "Missing required view with ID: " + view.resources.getResourceName(missingId)
        )

        setContentView(binder.root)
        binder.root.setBackgroundColor(AppPreferences.current().backgroundColor())

        // The back action finishes the activity, and the confirm control is hidden by showSure =
        // false.
        binder.topBar.setup(
            title = getString(R.string.edit_design_setting),
            showSure = false,
            onBack = { finish() },
            textColor = AppPreferences.current().textColor(),
            topBarBackColor = AppPreferences.current().iconColor()
        )

        // Top style values 0, 1 and 2 map to styleRadio0, styleRadio1 and styleRadio2; writes
        // happen only on check, so the stored value is always the last radio checked.
        binder.styleRadio0.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                DesignSettings.topStyle = 0
            }
        }
        binder.styleRadio1.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                DesignSettings.topStyle = 1
            }
        }
        binder.styleRadio2.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                DesignSettings.topStyle = 2
            }
        }

        binder.labelTop.setTextColor(AppPreferences.current().textColor())
        binder.styleRadio0.setTextColor(AppPreferences.current().textColor())
        binder.styleRadio1.setTextColor(AppPreferences.current().textColor())
        binder.styleRadio2.setTextColor(AppPreferences.current().textColor())

        // The color order matches states: index 0 is the theme base color for checked, index 1 is
        // the unselected color for everything else.
        val checkedColor = intArrayOf(
            (ThemeTransitionManager.instance.currentTheme() as ThemeColors).baseColor,
            AppPreferences.current().unselectedColor()
        )

        // Button tint colors for the checked and unchecked state
        val states = arrayOf(
            intArrayOf(android.R.attr.state_checked), // Checked state
            intArrayOf(-android.R.attr.state_checked) // Unchecked state
        )

        val switchTrackColorStateList = ColorStateList(states, checkedColor)
        binder.styleRadio0.buttonTintList = switchTrackColorStateList

        val checkedColor2 = intArrayOf(
            (ThemeTransitionManager.instance.currentTheme() as ThemeColors).baseColor,
            AppPreferences.current().unselectedColor()
        )
        val states2 = arrayOf(
            intArrayOf(android.R.attr.state_checked), // Checked state
            intArrayOf(-android.R.attr.state_checked) // Unchecked state
        )
        val switchTrackColorStateList2 = ColorStateList(states2, checkedColor2)
        binder.styleRadio1.buttonTintList = switchTrackColorStateList2

        val checkedColor3 = intArrayOf(
            (ThemeTransitionManager.instance.currentTheme() as ThemeColors).baseColor,
            AppPreferences.current().unselectedColor()
        )
        val states3 = arrayOf(
            intArrayOf(android.R.attr.state_checked), // Checked state
            intArrayOf(-android.R.attr.state_checked) // Unchecked state
        )
        val switchTrackColorStateList3 = ColorStateList(states3, checkedColor3)
        binder.styleRadio2.buttonTintList = switchTrackColorStateList3

        // Runs after the listeners are attached, so setting isChecked here fires the listener,
        // which stores the same value again. A stored value outside 0 to 2 leaves all three
        // buttons unchecked.
        when (DesignSettings.topStyle) {
            0 -> binder.styleRadio0.isChecked = true
            1 -> binder.styleRadio1.isChecked = true
            2 -> binder.styleRadio2.isChecked = true
        }

        // Bottom style uses 0 for styleRadio3 and 1 for styleRadio4.
        binder.styleRadio3.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                DesignSettings.bottomStyle = 0
            }
        }
        // Clears the bottom style by storing -1 and unchecking both buttons; the 500L is passed
        // along with the handler. Because the bottom listeners ignore unchecked events, the -1
        // stays in place.
        ClickUtils.setDebouncedClickListener(binder.clickView, 500L) {
            DesignSettings.bottomStyle = -1

            binder.styleRadio3.isChecked = false
            binder.styleRadio4.isChecked = false
        }
        binder.styleRadio4.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                DesignSettings.bottomStyle = 1
            }
        }

        binder.labelBottom.setTextColor(AppPreferences.current().textColor())
        binder.styleRadio3.setTextColor(AppPreferences.current().textColor())
        binder.styleRadio4.setTextColor(AppPreferences.current().textColor())

        // Same checked and unchecked tint as the top buttons, built again for styleRadio3.
        val checkedColor1 = intArrayOf(
            (ThemeTransitionManager.instance.currentTheme() as ThemeColors).baseColor,
            AppPreferences.current().unselectedColor()
        )

        // Button tint colors for the checked and unchecked state
        val states1 = arrayOf(
            intArrayOf(android.R.attr.state_checked), // Checked state
            intArrayOf(-android.R.attr.state_checked) // Unchecked state
        )

        val switchTrackColorStateList1 = ColorStateList(states1, checkedColor1)
        binder.styleRadio3.buttonTintList = switchTrackColorStateList1

        // Same tint again for styleRadio4.
        val checkedColor4 = intArrayOf(
            (ThemeTransitionManager.instance.currentTheme() as ThemeColors).baseColor,
            AppPreferences.current().unselectedColor()
        )
        val states4 = arrayOf(
            intArrayOf(android.R.attr.state_checked), // Checked state
            intArrayOf(-android.R.attr.state_checked) // Unchecked state
        )
        val switchTrackColorStateList4 = ColorStateList(states4, checkedColor4)
        binder.styleRadio4.buttonTintList = switchTrackColorStateList4

        // A value of -1, or anything else, leaves both bottom buttons unchecked, which is how a
        // cleared bottom style appears on reopening.
        when (DesignSettings.bottomStyle) {
            0 -> binder.styleRadio3.isChecked = true
            1 -> binder.styleRadio4.isChecked = true
        }

        // Stores every change of the switch, in both directions, unlike the radio listeners, which
        // only act on checked.
        binder.switchButton.setOnCheckedChangeListener { _, isChecked ->
            DesignSettings.switchEnabled = isChecked
        }

        // Set after the listener is attached; if the switch reports this change, the listener
        // writes back the value it just read.
        binder.switchButton.isChecked = DesignSettings.switchEnabled
    }

    companion object {
        /**
         * Compile-time constant 0, the same value that topStyle uses for styleRadio0 in onCreate.
         */
        const val initialStyle = 0
    }
}
