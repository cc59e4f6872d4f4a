/*
 * Draws a horizontal track with a thumb whose width is a fixed fraction of the track. The
 * constructor reads colours, the rounded flag and the thumb fraction from styled attributes.
 * onMeasure and onSizeChanged keep viewWidth and viewHeight current. setProgress turns a progress
 * value into offsetX, and onDraw paints the track and then the thumb at that offset.
 */
package com.lihang;

import app.ui.animation.AppLogger;
import app.ui.animation.BitmapCache2;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/** HorizontalScrollViewIndicator */
public class HorizontalScrollViewIndicator extends View {

    public static final int initialIndex = 0;

    public final Paint backgroundPaint;
    public int viewWidth, viewHeight;
    public final int maxProgress = 100;
    public float progressRatio = 0;

    public float offsetX = 0;

    public final Paint indicatorPaint;

    public boolean rounded = false;

    public HorizontalScrollViewIndicator(Context context) {
        super(context, null, 0);
        TypedArray customStyle =
                getContext().obtainStyledAttributes(null, BitmapCache2.styleable);

        int backgroundColor =
                customStyle.getColor(3, getResources().getColor(2131099774));
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(backgroundColor);
        setBackgroundResource(0);
        rounded = customStyle.getBoolean(2, false);

        // Read but not used.
        customStyle.getBoolean(0, false);

        int indicatorColor =
                customStyle.getColor(4, getResources().getColor(2131099776));
        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint.setColor(indicatorColor);
        // The fraction must lie in [0, 1); anything else falls back to 0.20. It is then scaled to
        // a share of maxProgress, so 0.2 becomes 20.
        progressRatio = customStyle.getFloat(5, 0.20f);
        if (progressRatio < 0 || progressRatio >= 1) {
            progressRatio = 0.20f;
        }
        progressRatio = progressRatio * maxProgress;

        // Read but not used.
        customStyle.getFloat(1, 500L);
        customStyle.getFloat(6, 1500L);
        customStyle.recycle();

        getViewTreeObserver().addOnGlobalLayoutListener(new AppLogger(0, this));
    }

    private void setProgress(float progress) {
        // Slides the thumb across the width left over beside it: with viewWidth 500 and
        // progressRatio 20, progress 0.5 gives 80 * 0.5 * 500 / 100 = 200, and progress 1 puts the
        // thumb's right edge at 500.
        offsetX = (maxProgress - progressRatio) * progress * viewWidth / maxProgress;
        postInvalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rounded) {
            RectF rect = new RectF(0, 0, viewWidth, viewHeight);
            // viewHeight / 2 is integer division, so a height of 21 pixels gives a radius of 10.
            float radius = viewHeight / 2;
            canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
        } else {
            canvas.drawRect(new Rect(0, 0, viewWidth, viewHeight), backgroundPaint);
        }
        // Thumb width is progressRatio percent of the width plus half a pixel, so 20 of 500 gives
        // 100.5. When that is no wider than the height, the thumb is drawn as a circle at the left
        // edge and offsetX is ignored.
        float tempWidth = progressRatio * 1.0f / maxProgress * viewWidth;
        float indicatorWidth = (float) (tempWidth + 0.5);
        if (indicatorWidth <= viewHeight) {
            canvas.drawCircle(indicatorWidth / 2, viewHeight / 2, indicatorWidth / 2, indicatorPaint);
            return;
        }
        RectF indicatorRect = new RectF(offsetX, 0, offsetX + indicatorWidth, viewHeight);
        float indicatorRadius = viewHeight / 2;
        canvas.drawRoundRect(indicatorRect, indicatorRadius, indicatorRadius, indicatorPaint);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        invalidate();
    }

    public void setIndicatorBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        postInvalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        postInvalidate();
    }
}
