/*
 * A GridLayoutManager with a given span count that always reports it cannot scroll vertically.
 */
package com.lp.diary.time.lock.feature.mood;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

public final class NonScrollingGridLayoutManager extends GridLayoutManager {
    @Override
    public final boolean canScrollVertically() {
        return false;
    }

    public NonScrollingGridLayoutManager(Context context, int i) {
        super(context, i);
    }
}
