package com.lp.diary.time.lock.feature.editor.style

/**
 * The colours of a DiaryAttributeDialog sheet, light or dark. The panels read them under two sets
 * of names: background, surface, text, secondaryText, stroke (location panel) and backgroundColor,
 * cachedStyle, secondaryColors, defaultColor, dividerColor (style panel); each pair is one colour.
 */
class StyleColors(val isDark: Boolean) {
    /** Sheet background. */
    val background: Int = if (isDark) 0xFF1C1C1E.toInt() else 0xFFFFFFFF.toInt()
    /** Fields, chips and selected rows. */
    val surface: Int = if (isDark) 0xFF2C2C2E.toInt() else 0xFFF2F2F5.toInt()
    /** Main text. */
    val text: Int = if (isDark) 0xFFFFFFFF.toInt() else 0xFF1C1C1E.toInt()
    /** Hints, captions and icon tints. */
    val secondaryText: Int = if (isDark) 0xFF98989D.toInt() else 0xFF8E8E93.toInt()
    /** Row outlines and dividers. */
    val stroke: Int = if (isDark) 0xFF3A3A3C.toInt() else 0xFFE5E5EA.toInt()

    val backgroundColor: Int get() = background
    val cachedStyle: Int get() = surface
    val secondaryColors: Int get() = text
    val defaultColor: Int get() = secondaryText
    val secondaryTextColor: Int get() = secondaryText
    val dividerColor: Int get() = stroke
}
