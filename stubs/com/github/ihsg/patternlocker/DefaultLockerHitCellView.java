// Stand-in for PatternLocker (com.github.ihsg.patternlocker), which no registry here serves:
// draws a cell of the pattern as a ring with a centre dot, in the hit or error colour.
package com.github.ihsg.patternlocker;

import android.graphics.Canvas;
import android.graphics.Paint;

public class DefaultLockerHitCellView implements IHitCellView {
    private final DefaultStyleDecorator decorator;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DefaultLockerHitCellView(DefaultStyleDecorator decorator) {
        this.decorator = decorator;
    }

    @Override
    public void drawPoint(Canvas canvas, CellBean cell, boolean error) {
        int color = error ? decorator.d : decorator.c;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(decorator.b);
        canvas.drawCircle(cell.x, cell.y, cell.radius, paint);
        paint.setColor(color);
        canvas.drawCircle(cell.x, cell.y, cell.radius / 3f, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(decorator.e);
        canvas.drawCircle(cell.x, cell.y, cell.radius - decorator.e / 2f, paint);
    }
}
