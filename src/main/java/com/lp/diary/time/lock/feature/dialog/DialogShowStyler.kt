/*
 * Styles a dialog layer as it is shown: it optionally replaces one text, then colors two text
 * views from the current theme, each found by id under layer.R_4().f() cast to ViewGroup.
 */
package com.lp.diary.time.lock.feature.dialog

import android.view.ViewGroup
import android.widget.TextView
import app.theme.ThemeManager
import per.goweii.layer.dialog.DialogLayer
import app.theme.ThemeColors

/**
 * onShow block of a dialog layer: optionally replaces a text and applies the current theme's text colors.
 */
internal class DialogShowStyler(
    private val showAlternateText: Boolean
) : Function1<DialogLayer, Unit> {

    override fun invoke(layer: DialogLayer) {
        if (showAlternateText) {
            (layer.R_4().f() as ViewGroup).findViewById<TextView>(2131363773).setText(2131952925)
        }
        val primaryView = (layer.R_4().f() as ViewGroup).findViewById<TextView>(2131362006)
        // If currentTheme is not a ThemeColors, the as? cast gives null and defaultTheme supplies
        // the color; the theme is read again for each view.
        primaryView.setTextColor(
            (ThemeManager.instance.currentTheme() as? ThemeColors ?: ThemeManager.defaultTheme()).textColor
        )
        val secondaryView = (layer.R_4().f() as ViewGroup).findViewById<TextView>(2131362084)
        secondaryView.setTextColor(
            (ThemeManager.instance.currentTheme() as? ThemeColors ?: ThemeManager.defaultTheme()).secondaryTextColor
        )
    }
}
