package com.lp.diary.time.lock.feature.topic

import android.content.Context
import app.theme.ThemeManager
import navigator.TitleNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView
import tabs.TabClickListener
import app.theme.ThemeColors
import theme.ThemeDefaults
import ui.AppUtils

/**
 * Tab titles for topic groups. Each title click goes to TabClickListener with its own index and
 * code 5.
 */
class TopicTitleAdapter(
    private val list: ArrayList<TopicGroupInfo>,
    private val activity: TemplateAndTopicActivity,
) : TitleNavigatorAdapter() {

    override fun getCount(): Int = list.size

    override fun getTitleView(context: Context, index: Int): SimplePagerTitleView {
        val titleView = SimplePagerTitleView(context)
        // Normal and selected colours are read once when the view is created. A later theme change
        // needs the views to be recreated.
        titleView.setNormalColor(
            ((ThemeManager.instance.getCurrentTheme() as? ThemeColors) ?: ThemeDefaults.defaultTheme()).getRippleTint()
        )
        titleView.setSelectedColor(
            ((ThemeManager.instance.getCurrentTheme() as? ThemeColors) ?: ThemeDefaults.defaultTheme()).getDisabledColor()
        )
        // An index outside the list shows an empty title instead of throwing.
        titleView.setText(list.getOrNull(index)?.groupName ?: "")
        titleView.setPadding(AppUtils.dpToPx(15), 0, AppUtils.dpToPx(15), 0)
        titleView.setOnClickListener(TabClickListener(index, 5, activity))
        return titleView
    }

    override fun getIndicator(context: Context): LinePagerIndicator {
        val indicator = LinePagerIndicator(context)
        indicator.setMode(2)
        indicator.setYOffset(AppUtils.dpToPxFloat(1))
        // The indicator line is 15 dp wide and sits 1 dp from the bottom edge.
        indicator.setLineWidth(AppUtils.dpToPxFloat(15))
        indicator.setColors(
            ((ThemeManager.instance.getCurrentTheme() as? ThemeColors) ?: ThemeDefaults.defaultTheme()).getBaseColor()
        )
        return indicator
    }
}
