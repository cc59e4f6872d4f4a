// Stand-in for PatternLocker (com.github.ihsg.patternlocker), which no registry here serves:
// draws an idle cell as a filled circle with an outline, in the colours of its decorator b.
package com.github.ihsg.patternlocker;

import android.graphics.Canvas;
import android.graphics.Paint;

public class DefaultLockerNormalCellView implements INormalCellView {
    public final DefaultStyleDecorator b;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DefaultLockerNormalCellView(DefaultStyleDecorator decorator) {
        this.b = decorator;
    }

    @Override
    public void drawDot(Canvas canvas, CellBean cell) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(b.b);
        canvas.drawCircle(cell.x, cell.y, cell.radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(b.e);
        paint.setColor(b.a);
        canvas.drawCircle(cell.x, cell.y, cell.radius - b.e / 2f, paint);
    }
}
