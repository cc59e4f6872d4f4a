package com.lp.diary.time.lock.feature.review

import android.graphics.Color
import app.theme.ThemeColors

/** The colours of the diary review sheet, light or dark after the theme. */
class ReviewSheetPalette(val isDark: Boolean) {
    val sheetBackground: Int = if (isDark) Color.rgb(28, 28, 30) else Color.WHITE
    val handleColor: Int = if (isDark) Color.rgb(72, 72, 74) else Color.rgb(209, 209, 214)
    val surfaceColor: Int = if (isDark) Color.rgb(44, 44, 46) else Color.rgb(242, 242, 247)
    val chipBackground: Int = if (isDark) Color.rgb(58, 58, 60) else Color.rgb(229, 229, 234)
    val badgeBackground: Int = if (isDark) Color.rgb(50, 60, 54) else Color.rgb(225, 245, 236)
    val panelBackground: Int = if (isDark) Color.rgb(36, 36, 38) else Color.rgb(248, 248, 250)
    val primaryText: Int = if (isDark) Color.rgb(242, 242, 247) else Color.rgb(28, 28, 30)
    val secondaryText: Int = if (isDark) Color.rgb(174, 174, 178) else Color.rgb(108, 108, 112)
    val tertiaryText: Int = if (isDark) Color.rgb(142, 142, 147) else Color.rgb(142, 142, 147)
    val chipText: Int = if (isDark) Color.rgb(229, 229, 234) else Color.rgb(58, 58, 60)
    val buttonBackground: Int = if (isDark) Color.rgb(242, 242, 247) else Color.rgb(28, 28, 30)
    val buttonText: Int = if (isDark) Color.rgb(28, 28, 30) else Color.WHITE
    val accentText: Int = if (isDark) Color.rgb(131, 177, 245) else Color.rgb(60, 112, 185)

    companion object {
        @JvmStatic
        fun from(theme: ThemeColors): ReviewSheetPalette = ReviewSheetPalette(theme.isDarkMode)
    }
}
