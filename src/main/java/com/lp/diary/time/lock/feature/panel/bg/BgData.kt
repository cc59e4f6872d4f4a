/*
 * Describes the selectable backgrounds, either a plain colour or a bitmap, through a shared base
 * type. That type carries the text, description, toolbar and popup colours and the dark and
 * premium flags that screens read. Enums state how a bitmap is drawn and what format it has.
 */
package com.lp.diary.time.lock.feature.panel.bg

import androidx.annotation.DrawableRes
import com.lp.diary.time.lock.feature.panel.background.BackgroundMarker
import com.lp.diary.time.lock.feature.panel.background.OtherAreaColor

abstract class BgData(
    open val id: String,
    open val isDark: Boolean,
    open val curRecTextColor: String,
    open val curRecDescTextColor: String,
    open val curRecToolBarColor: String,
    open val curRecPopupWindowColor: String,
    open val curIsPremiumBg: Boolean
) : BackgroundMarker {

    /**
     * Apart from id, isDark and three text and toolbar colours, every field has a default, so a
     * colour background can be built from those alone.
     */
    data class ColorBg(
        val color: String = "#F9FDFA",
        override val id: String,
        override val isDark: Boolean,
        override val curRecTextColor: String,
        override val curRecDescTextColor: String,
        override val curRecToolBarColor: String,
        override val curRecPopupWindowColor: String = "#FFFFFF",
        override val curIsPremiumBg: Boolean = false
    ) : BgData(id,isDark,curRecTextColor,curRecDescTextColor,curRecToolBarColor,curRecPopupWindowColor,false)

    /**
     * Has no curRecTextColor of its own; the base property receives curRecTextColorInEditPage
     * instead.
     */
    data class BitmapBg(
        val path: String = "bg/grid/bg_tile.webp",
        override val id: String,
        val otherAreaColor: OtherAreaColor,
        val bitmapSourceType: BitmapSourceType,
        val bitmapDrawType: BitmapDrawType,
        override val isDark: Boolean,
        val curRecTextColorInEditPage: String,
        override val curRecDescTextColor: String,
        override val curRecToolBarColor: String,
        override val curRecPopupWindowColor: String = "#FFFFFF",
        val loadSize: Pair<Int, Int>? = null,
        @DrawableRes val iconId: Int? = null,
        override val curIsPremiumBg: Boolean = false,
    ) : BgData(id,isDark,curRecTextColorInEditPage,curRecDescTextColor,curRecToolBarColor,curRecPopupWindowColor,curIsPremiumBg)

    /**
     * Chooses how the bitmap covers the area: tiled, stretched to full width and anchored at the
     * bottom, top or centre, or scaled and cropped.
     */
    enum class BitmapDrawType {
        REPEAT,
        BOTTOM_FILL_WIDTH, //底部对齐
        TOP_FILL_WIDTH, //顶部对齐
        CENTER_FILL_WIDTH,
        CENTER_CROP, //等比缩放
    }

    enum class BitmapSourceType {
        PNG,
        JPG,
        WEBP
    }

}
