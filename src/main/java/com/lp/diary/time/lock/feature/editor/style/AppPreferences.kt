package com.lp.diary.time.lock.feature.editor.style

import app.theme.ThemeColors
import app.theme.ThemeManager

/** The current app theme, as the edit-page design screen colours itself from it. */
object AppPreferences {
    @JvmStatic
    fun current(): ThemeColors = ThemeManager.getCurrentTheme()
}

// The design screen's colours taken from the theme: page background, text, top-bar icons and the
// ring of an unselected style option.
fun ThemeColors.backgroundColor(): Int = getBackgroundColor()
fun ThemeColors.textColor(): Int = getSecondaryTextColor()
fun ThemeColors.iconColor(): Int = getSecondaryTextColor()
fun ThemeColors.unselectedColor(): Int = getInactiveColor()
