/*
 * RecyclerView whose measured height never exceeds 460 dp.
 */
package com.lp.diary.time.lock.feature.editor.style;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.util5.AppUtils;

public final class LimitedHeightRecyclerView extends RecyclerView {

    public LimitedHeightRecyclerView(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int i, int i2) {
        // The height spec becomes AT_MOST (Integer.MIN_VALUE) with the smaller of 460 dp in pixels
        // and the parent's size. At density 2, 920 px against a 1500 px parent gives 920. The
        // parent's own mode is replaced.
        super.onMeasure(i, View.MeasureSpec.makeMeasureSpec(Math.min(AppUtils.Companion.dpToPxOf(Integer.valueOf(460)), View.MeasureSpec.getSize(i2)), Integer.MIN_VALUE));
    }
}
