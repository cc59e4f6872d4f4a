package app.lock.callbacks;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.lp.diary.time.lock.feature.lock.PaperPatternStyle;

import com.github.ihsg.patternlocker.CellBean;
import com.github.ihsg.patternlocker.IHitCellView;
import com.github.ihsg.patternlocker.INormalCellView;

public final class PaperPatternPainter implements INormalCellView, IHitCellView {

    public final PaperPatternStyle style;
    public final float dotRadius;
    public final float traceRadius;
    public final Paint fillPaint;
    public final Paint strokePaint;

    public PaperPatternPainter(
            PaperPatternStyle style,
            float dotRadius,
            float traceRadius,
            float strokeWidth) {
        this.style = style;
        this.dotRadius = dotRadius;
        this.traceRadius = traceRadius;

        // One fill paint is reused and recoloured for every circle drawn.
        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(strokeWidth);
        this.strokePaint = p;
    }

    /**
     * Draw the dot of the pattern.
     *
     * @param canvas Canvas into which the dot is drawn
     * @param center The location on the canvas to paint the dot
     */
    @Override
    public void drawDot(Canvas canvas, CellBean center) {
        Paint p = fillPaint;
        p.setColor(style.getDot());
        // The dot radius is shared with drawPoint, so idle and traced dots match in size.
        canvas.drawCircle(center.x, center.y, dotRadius, p);
    }

    /**
     * Draw the trace of the pattern.
     *
     * @param canvas Canvas into which the trace should be painted.
     * @param center Location at which to paint the current trace location.
     * @param error  If the view is in an error state
     */
    @Override
    public void drawPoint(Canvas canvas, CellBean center, boolean error) {
        // The error colour replaces the trace colour for both the inner dot and the ring.
        int color = error ? style.getError() : style.getTrace();

        Paint fill = fillPaint;
        fill.setColor(style.getBackground());
        float x = center.x;
        float y = center.y;
        // Order matters. A background-coloured disc of traceRadius covers what lies beneath, then
        // the dot is drawn, and the ring outline goes last so nothing covers it.
        canvas.drawCircle(x, y, traceRadius, fill);

        fill.setColor(color);
        canvas.drawCircle(x, y, dotRadius, fill);

        Paint stroke = strokePaint;
        stroke.setColor(color);
        canvas.drawCircle(x, y, traceRadius, stroke);
    }
}
