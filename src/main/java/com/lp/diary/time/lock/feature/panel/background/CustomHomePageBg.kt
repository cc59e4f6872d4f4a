package com.lp.diary.time.lock.feature.panel.background

import com.lp.diary.time.lock.feature.panel.bg.BgData

/** 自定义背景图 */
data class CustomHomePageBg(
    val path: String,
    val bitmapDrawType: BgData.BitmapDrawType,
    val modified: Long,
    val length: Long,
) : BackgroundMarker
