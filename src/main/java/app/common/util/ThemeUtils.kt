package app.common.util

import android.content.Context
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager

/**
 * Colours of the theme in force, for views that colour themselves once when built (the filter
 * sheets): the theme of a running transition, else the default theme, as their callers pick it.
 */
object ThemeUtils {
    private fun currentTheme(): ThemeColors =
        ThemeTransitionManager.currentTheme() ?: ThemeManager.defaultTheme()

    /** The theme's text colour. */
    @JvmStatic
    fun textColor(context: Context): Int = currentTheme().textColor

    /** The surface colour of cards and sheets, also used for a selected chip. */
    @JvmStatic
    fun surfaceColor(): Int = currentTheme().cardColor
}
