/*
 * Card view that never gets wider than a fixed maximum and always takes an exact width.
 */
package com.lp.diary.time.lock.feature.review;

import android.content.Context;
import android.view.View;

import com.google.android.material.card.MaterialCardView;

public final class MaxWidthCardView extends MaterialCardView {
    public final int maxWidth;

    public MaxWidthCardView(Context context, int maxWidth) {
        super(context);
        this.maxWidth = maxWidth;
    }

    @Override 
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = View.MeasureSpec.getSize(widthMeasureSpec);
        // Mode 0 is UNSPECIFIED, where the parent sets no bound, so the card takes maxWidth. Under
        // AT_MOST or EXACTLY the given size is capped: 1200 with a max of 800 gives 800, while 600
        // stays 600.
        if (View.MeasureSpec.getMode(widthMeasureSpec) != 0) {
            int limit = this.maxWidth;
            if (size > limit) {
                size = limit;
            }
        } else {
            size = this.maxWidth;
        }
        // The width goes on as EXACTLY even when the parent passed AT_MOST, so the card fills up
        // to the bound instead of wrapping its content.
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY), heightMeasureSpec);
    }
}
