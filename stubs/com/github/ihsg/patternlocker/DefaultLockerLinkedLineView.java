// Stand-in for PatternLocker (com.github.ihsg.patternlocker), which no registry here serves:
// draws the line through the cells of the pattern, in the hit or error colour.
package com.github.ihsg.patternlocker;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.List;

public class DefaultLockerLinkedLineView implements ILockerLinkedLineView {
    private final DefaultStyleDecorator decorator;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DefaultLockerLinkedLineView(DefaultStyleDecorator decorator) {
        this.decorator = decorator;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public void draw(Canvas canvas, List<Integer> hitIndexList, List<CellBean> cells, boolean error) {
        if (hitIndexList.size() < 2) {
            return;
        }
        Path path = new Path();
        CellBean first = cells.get(hitIndexList.get(0));
        path.moveTo(first.x, first.y);
        for (int i = 1; i < hitIndexList.size(); i++) {
            CellBean cell = cells.get(hitIndexList.get(i));
            path.lineTo(cell.x, cell.y);
        }
        paint.setColor(error ? decorator.d : decorator.c);
        paint.setStrokeWidth(decorator.e);
        canvas.drawPath(path, paint);
    }
}
