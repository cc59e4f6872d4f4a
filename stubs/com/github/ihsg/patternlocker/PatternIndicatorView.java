// Stand-in for PatternLocker (com.github.ihsg.patternlocker), which no registry here serves:
// a small 3 by 3 grid of dots that shows a pattern's cells without taking touches.
package com.github.ihsg.patternlocker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PatternIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PatternIndicatorView(Context context) {
        this(context, null);
    }

    public PatternIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float step = Math.min(width, height) / 3f;
        for (int i = 0; i < 9; i++) {
            canvas.drawCircle(getPaddingLeft() + step * (i % 3) + step / 2f,
                    getPaddingTop() + step * (i / 3) + step / 2f, step / 6f, paint);
        }
    }
}
