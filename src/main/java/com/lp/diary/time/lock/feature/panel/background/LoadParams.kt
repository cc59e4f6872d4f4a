package com.lp.diary.time.lock.feature.panel.background

import com.lp.diary.time.lock.feature.panel.bg.BgData

/**
 * 加载背景所需的参数
 */
data class LoadParams(
    val isWebp: Boolean,
    val path: String,
    val loadSize: Pair<Int, Int>?,
    val bitmapDrawType: BgData.BitmapDrawType,
    val refreshBySync: Boolean,
)
