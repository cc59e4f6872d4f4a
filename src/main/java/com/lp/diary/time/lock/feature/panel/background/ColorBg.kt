package com.lp.diary.time.lock.feature.panel.background

/**
 * 纯色背景
 *
 * @Param color 纯色
 * @Param curRecTextColor 当前推荐的文本颜色
 *
 */
data class ColorBg(

    val color: String,

    override val id: String,

    override val isDark: Boolean,

    override val curRecTextColor: String,// 当前推荐选中的文本颜色

    override val curRecDescTextColor: String,

    // 编辑页中不可用状态的颜色
    override val curRecUnableColorInEditPage: String,

    override val curRecToolBarColor: String,

    override val curRecPopupWindowColor: String = "#FFFFFF",

    val curIsPremiumBg: Boolean = false
) : BackgroundItem(
    id = id,
    isDark = isDark,
    curRecTextColor = curRecTextColor,
    curRecDescTextColor = curRecDescTextColor,
    curRecUnableColorInEditPage = curRecUnableColorInEditPage,
    curRecToolBarColor = curRecToolBarColor,
    curRecPopupWindowColor = curRecPopupWindowColor,
    curIsPremiumBg = curIsPremiumBg
)
