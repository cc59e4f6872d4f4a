package com.lp.diary.time.lock.feature.panel.background

import com.lp.diary.time.lock.feature.panel.bg.BgData

/**
 * 位图背景
 */
data class BitmapBg(
    val path: String,

    override val id: String,

    val otherAreaColor: OtherAreaColor,// 非图片区域的颜色

    val bitmapSourceType: BgData.BitmapSourceType,

    val bitmapDrawType: BgData.BitmapDrawType,

    override val isDark: Boolean,

    val curRecTextColorInEditPage: String,

    override val curRecUnableColorInEditPage: String,

    override val curRecDescTextColor: String,

    override val curRecToolBarColor: String,

    /**显示弹窗的背景色*/
    override val curRecPopupWindowColor: String = "#FFFFFF",

    /**
     * 加载的大小，按需要缩放。
     * 如果为 null 则按 图片原始大小加载，不缩放。
     *
     * */
    val loadSize: Pair<Int, Int>?,

    val iconId: Int? = null,

    /**
     * 当前选中的背景是否为高级背景
     * */
    val curIsPremiumBg: Boolean = false
) : BackgroundItem(
    id = id,
    isDark = isDark,
    curRecTextColor = curRecTextColorInEditPage,
    curRecDescTextColor = curRecDescTextColor,
    curRecUnableColorInEditPage = curRecUnableColorInEditPage,
    curRecToolBarColor = curRecToolBarColor,
    curRecPopupWindowColor = curRecPopupWindowColor,
    curIsPremiumBg = curIsPremiumBg
)
