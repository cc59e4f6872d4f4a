/*
 * Bridges ViewPager2 page events to a MagicIndicator. Each scroll-state, scroll and selection
 * callback is passed on to the IPagerNavigator read from the indicator, and page selection also
 * stores the new index on TemplateAndTopicActivity. When that navigator value is null, nothing is
 * forwarded, but the index is still stored.
 */
package com.lp.diary.time.lock.feature.topic;

import androidx.viewpager2.widget.ViewPager2;

import net.lucode.hackware.magicindicator.MagicIndicator;

public final class MagicIndicatorPageListener extends ViewPager2.OnPageChangeCallback {
    public final TemplateAndTopicActivity activity;
    public final MagicIndicator indicator;

    public MagicIndicatorPageListener(MagicIndicator indicator, TemplateAndTopicActivity activity) {
        this.indicator = indicator;
        this.activity = activity;
    }

    @Override
    public final void onPageScrollStateChanged(int i) {
        // The navigator is read again on every callback rather than kept, so one set on the
        // indicator after construction is still reached.
        net.lucode.hackware.magicindicator.abs.IPagerNavigator indicatorNavigator = this.indicator.a;
        if (indicatorNavigator != null) {
            indicatorNavigator.onPageScrollStateChanged(i);
        }
    }

    @Override
    public final void onPageScrolled(int i, float f, int i2) {
        super.onPageScrolled(i, f, i2);
        net.lucode.hackware.magicindicator.abs.IPagerNavigator indicatorNavigator = this.indicator.a;
        if (indicatorNavigator != null) {
            indicatorNavigator.onPageScrolled(i, f, i2);
        }
    }

    @Override
    public final void onPageSelected(int i) {
        super.onPageSelected(i);
        // topicPage is written before the indicator is told, so the activity holds the new index
        // even when no navigator is set.
        this.activity.topicPage = i;
        net.lucode.hackware.magicindicator.abs.IPagerNavigator indicatorNavigator = this.indicator.a;
        if (indicatorNavigator != null) {
            indicatorNavigator.onPageSelected(i);
        }
    }
}
