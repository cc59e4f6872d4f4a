/*
 * Builds the tab strip for background groups: one title per group plus a line indicator. Colors
 * come from the theme held by ThemeTransitionManager when it is a ThemeColors, otherwise from
 * ThemeManager, except that title colors use the parent page's selectedBg when it supplies a
 * parsable hex string. Clicking a title hands its index and the container helper to a listener
 * built with the parent page.
 */
package com.lp.diary.time.lock.feature.panel.background

import android.content.Context
import android.graphics.Color
import app.notebook.ui.ActionClickListener
import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView
import app.theme.transition.ThemeTransitionManager
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.util5.AppUtils.Companion as DisplayUtils

/**
 * 背景分组标题的 adapter
 * */
class BgTitleAdapter(
    private val titleList: ArrayList<BgGroup>,
    private val parent: BgSelectPage,
    private val config: FragmentContainerHelper
) : CommonNavigatorAdapter() {

    override fun getCount(): Int {
        return titleList.size
    }

    /**
     * The indicator line is 15dp wide, sits at a 1dp offset and takes the theme's base color.
     */
    override fun getIndicator(context: Context): LinePagerIndicator {
        val indicator = LinePagerIndicator(context)
        indicator.mode = 2
        indicator.yOffset = DisplayUtils.dpToPxFloat(1)
        indicator.lineWidth = DisplayUtils.dpToPxFloat(15)
        val currentTheme = ThemeTransitionManager.getCurrentTheme() as? ThemeColors ?: ThemeManager.getCurrentTheme()
        indicator.setColors(currentTheme.getBaseColor())
        return indicator
    }

    override fun getTitleView(context: Context, index: Int): SimplePagerTitleView {
        val titleView = SimplePagerTitleView(context)
        val color = parent.selectedBg?.curRecDescTextColor
        val defaultColor =
            (ThemeTransitionManager.getCurrentTheme() as? ThemeColors
                ?: ThemeManager.getCurrentTheme()).getRippleTint()
        // Unselected title color: a null or empty curRecDescTextColor falls back to the theme
        // ripple tint; a value without a leading # gets one, so "FF0000" becomes "#FF0000"; a
        // string Color.parseColor rejects also falls back.
        val colorInt = if (color.isNullOrEmpty()) {
            defaultColor
        } else {
            try {
                val hexColor = if (color.startsWith("#")) {
                    color
                } else {
                    "#$color"
                }
                Color.parseColor(hexColor)
            } catch (e: Exception) {
                e.printStackTrace()
                defaultColor
            }
        }
        titleView.normalColor = colorInt

        val color2 = parent.selectedBg?.curRecTextColor
        val defaultColor2 =
            (ThemeTransitionManager.getCurrentTheme() as? ThemeColors
                ?: ThemeManager.getCurrentTheme()).getDisabledColor()
        // Selected title color follows the same rules with curRecTextColor, falling back to the
        // theme disabled color.
        val colorInt2 = if (color2.isNullOrEmpty()) {
            defaultColor2
        } else {
            try {
                val hexColor2 = if (color2.startsWith("#")) {
                    color2
                } else {
                    "#$color2"
                }
                Color.parseColor(hexColor2)
            } catch (e: Exception) {
                e.printStackTrace()
                defaultColor2
            }
        }
        titleView.selectedColor = colorInt2

        // An index outside titleList yields an empty title rather than throwing.
        val titleName = titleList.getOrNull(index)?.groupName ?: ""
        titleView.text = titleName

        titleView.setPadding(DisplayUtils.dpToPx(15), 0, DisplayUtils.dpToPx(15), 0)
        titleView.setOnClickListener(ActionClickListener(parent, index, config, 2))
        return titleView
    }
}
