package com.lp.diary.time.lock.feature.panel.background

import app.style.CardStyle

/**
 * 背景面板的一项：纯色、渐变或位图背景（ColorBg、GradientBg、BitmapBg）共有的部分。
 * 每项带着推荐的文本、描述、不可用状态、工具栏和弹窗颜色，BgView 按具体类型绘制。
 *
 * @Param isDark 背景是否为深色
 * @Param curIsPremiumBg 是否为高级背景，存为 isPremium
 */
abstract class BackgroundItem(
    open val id: String,
    open val isDark: Boolean,
    open val curRecTextColor: String,
    open val curRecDescTextColor: String,
    open val curRecUnableColorInEditPage: String,
    open val curRecToolBarColor: String,
    open val curRecPopupWindowColor: String,
    curIsPremiumBg: Boolean
) : BackgroundMarker {

    val isPremium: Boolean = curIsPremiumBg

    /** Colour of the tag chips over this background ("#RRGGBB", '#' optional); null for the default. */
    open val cardColor: String? get() = null

    /** Colours of the media cards (sound player) drawn over this background. */
    open val cardStyle: CardStyle get() = CardStyle()
}
