// Stand-in for ShadowLayout (com.lihang, lihangleo2's ShadowLayout), which no registry here
// serves: a frame that paints a background colour under its children, with a soft shadow round it.
// e(color) sets the background colour.
package com.lihang;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ShadowLayout extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float shadowRadius;
    private final float cornerRadius;
    private int layoutBackground = Color.WHITE;

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        shadowRadius = 4 * density;
        cornerRadius = 8 * density;
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /** Sets the colour painted under the children. */
    public void e(int color) {
        layoutBackground = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(shadowRadius, shadowRadius, getWidth() - shadowRadius, getHeight() - shadowRadius);
        paint.setColor(layoutBackground);
        paint.setShadowLayer(shadowRadius, 0, shadowRadius / 2, Color.argb(40, 0, 0, 0));
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        super.onDraw(canvas);
    }
}
