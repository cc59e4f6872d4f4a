package com.lp.diary.time.lock.feature.panel.background

/**
 * 两个渐变颜色 + 渐变中心的百分比
 */
data class TwoGradientColor(
    val color1: Int,
    val color2: Int,
    val centerPercent: Float,
    val endTopbar: Boolean = true,
    val gradientRange: GradientRange,
) : OtherAreaColor()
