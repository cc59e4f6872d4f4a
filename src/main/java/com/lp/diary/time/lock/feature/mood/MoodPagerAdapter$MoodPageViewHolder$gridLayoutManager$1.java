package com.lp.diary.time.lock.feature.mood;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Vertical scrolling is always off, so the grid shows only what fits its height.
 */
public final class MoodPagerAdapter$MoodPageViewHolder$gridLayoutManager$1 extends GridLayoutManager {
    @Override
    public final boolean canScrollVertically() {
        return false;
    }

    public MoodPagerAdapter$MoodPageViewHolder$gridLayoutManager$1(Context context, int i) {
        super(context, i);
    }
}
