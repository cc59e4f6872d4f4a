/*
 * Width-to-height ratio helpers; 1920x1080 gives about 1.78 and counts as wide, while square sizes
 * do not.
 */
package com.lp.common.core.bean

abstract class BaseWHSize(private val baseWidth: Float, private val baseHeight: Float) {

    fun getPicRatio() = baseWidth / baseHeight

    fun isWidthPic() = (baseWidth > baseHeight)

    fun isWidthRatioMoreTarget(whSize: BaseWHSize): Boolean =
        getPicRatio() > whSize.getPicRatio()
}
