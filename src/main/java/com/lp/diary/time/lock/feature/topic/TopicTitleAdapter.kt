/*
 * Builds the tab strip for topic groups: one themed title per entry in list, plus a line
 * indicator. A title click moves the activity's ViewPager2 to that title's index, so the order of
 * list is also the page order.
 */
package com.lp.diary.time.lock.feature.topic

import android.content.Context
import app.theme.ThemeManager
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView
import androidx.viewpager2.widget.ViewPager2
import app.theme.ThemeColors
import app.util5.AppUtils.Companion.dpToPx
import app.util5.AppUtils.Companion.dpToPxFloat

/**
 * Tab titles for topic groups. Each title click shows that group's page.
 */
class TopicTitleAdapter(
    private val list: ArrayList<TopicGroupInfo>,
    private val activity: TemplateAndTopicActivity,
) : CommonNavigatorAdapter() {

    override fun getCount(): Int = list.size

    override fun getTitleView(context: Context, index: Int): SimplePagerTitleView {
        val titleView = SimplePagerTitleView(context)
        // Colours are read from the current theme only when a title is created, so a theme change
        // shows only on titles built afterwards.
        titleView.setNormalColor(
            ((ThemeManager.instance.getCurrentTheme() as? ThemeColors) ?: ThemeManager.defaultTheme()).getRippleTint()
        )
        titleView.setSelectedColor(
            ((ThemeManager.instance.getCurrentTheme() as? ThemeColors) ?: ThemeManager.defaultTheme()).getDisabledColor()
        )
        // An index past the end of the list gives an empty title instead of throwing.
        titleView.setText(list.getOrNull(index)?.groupName ?: "")
        titleView.setPadding(15.dpToPx(), 0, 15.dpToPx(), 0)
        // The cast throws if viewL is not a ViewPager2, and each listener keeps its own index.
        titleView.setOnClickListener { (activity.binder.viewL as ViewPager2).currentItem = index }
        return titleView
    }

    override fun getIndicator(context: Context): LinePagerIndicator {
        val indicator = LinePagerIndicator(context)
        indicator.setMode(2)
        indicator.setYOffset(1.dpToPxFloat())
        // The indicator line is 15 dp wide, the same as the side padding of each title.
        indicator.setLineWidth(15.dpToPxFloat())
        indicator.setColors(
            ((ThemeManager.instance.getCurrentTheme() as? ThemeColors) ?: ThemeManager.defaultTheme()).getBaseColor()
        )
        return indicator
    }
}
