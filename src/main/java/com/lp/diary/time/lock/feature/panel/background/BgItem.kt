package com.lp.diary.time.lock.feature.panel.background

/**
 * 背景显示条目
 * @Param bgParam 背景参数
 * @Param isSelected 是否选中
 * */
data class BgItem(
    val bgParam: BackgroundItem,
    val isSelected: Boolean = false,
)
