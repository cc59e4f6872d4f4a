// Stand-in for ViewPagerIndicator (com.zhpan.indicator), which no registry here serves: a row of
// dots, one per page, the current one drawn in the checked colour.
package com.zhpan.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class IndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotRadius;
    private final float dotGap;
    private int pageSize;
    private int currentPosition;
    private float slideProgress;
    /**
     * Colours and dot sizes are fixed in this stub. The library's IndicatorView lets
     * setSliderColor, setSliderWidth and setSliderGap change them.
     */
    private int normalColor = Color.LTGRAY;
    private int checkedColor = Color.DKGRAY;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        dotRadius = 3 * density;
        dotGap = 6 * density;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setCurrentPosition(int position) {
        this.currentPosition = position;
    }

    public void setSlideProgress(float progress) {
        this.slideProgress = progress;
    }

    public void notifyDataChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (pageSize * dotRadius * 2 + Math.max(0, pageSize - 1) * dotGap) + getPaddingLeft() + getPaddingRight();
        int height = (int) (dotRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        for (int i = 0; i < pageSize; i++) {
            float cx = getPaddingLeft() + dotRadius + i * (dotRadius * 2 + dotGap);
            paint.setColor(i == currentPosition ? checkedColor : normalColor);
            canvas.drawCircle(cx, cy, dotRadius, paint);
        }
        if (pageSize > 1 && slideProgress > 0f) {
            // The checked dot moves toward the next page as the pager slides.
            float cx = getPaddingLeft() + dotRadius + (currentPosition + slideProgress) * (dotRadius * 2 + dotGap);
            paint.setColor(checkedColor);
            canvas.drawCircle(cx, cy, dotRadius, paint);
        }
    }
}
