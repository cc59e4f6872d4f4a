package com.lp.diary.time.lock.feature.panel.background

/**
 * 位图背景中图片以外区域的颜色：单色（OneColor）或两色渐变（TwoGradientColor）。
 * BgView 按具体类型填充图片以外的区域。
 */
abstract class OtherAreaColor
