/*
 * Implements DrawScope over a mutable state record holding density, layout direction, canvas and
 * size, and fills a rectangle in one color. The constructor seeds density 1.0/1.0, left-to-right
 * layout, size 0 and a canvas that rejects every call, so draw throws until state.canvas is
 * replaced. One Paint is created and reused; its color, blend mode and bitmap filtering are
 * changed only when they differ.
 */
package draw;

import app.media.util.Mp4BoxReader;

import graphics.BitmapCache2;
import graphics.CommentLongClickListener;
import graphics.FocusTargetNode;
import graphics.JsonlLineReader;

import app.dispatch2.SaveCallback;

import android.graphics.Paint;

import androidx.compose.ui.unit.LayoutDirection;

import kotlin.NoWhenBranchMatchedException;

public final class DrawContextImpl implements DrawScope {
    public Mp4BoxReader cachedPaint;
    public final BitmapCache state;
    public final SaveCallback drawContextHolder;

    public DrawContextImpl() {
        unit.CloudJsonParser defaultSize = DrawDefaults.DEFAULT_SIZE;
        LayoutDirection direction = LayoutDirection.Ltr;
        UnsupportedDrawScope unsupport = new UnsupportedDrawScope();
        BitmapCache state = new BitmapCache();
        state.density = defaultSize;
        state.layoutDirection = direction;
        state.canvas = unsupport;
        state.size = 0L;
        this.state = state;
        // DrawScope.getSize casts this holder's target to DrawContextImpl to read state.size, and
        // the holder is given this instance.
        this.drawContextHolder = new SaveCallback(3, this);
    }

    @Override
    public final float getDensity() {
        return this.state.density.getDensity();
    }

    /**
     * j is the color and j2 the packed size. The rectangle runs from the offset unpacked from 0L
     * to that offset plus the width and height of j2.
     */
    @Override
    public final void draw(long j, long j2) {
        ActivityFlow drawStyle = ActivityFlow.INSTANCE;
        JsonlLineReader canvas = this.state.canvas;
        float f = geometry.CloudJsonParser.x(0L);
        float f2 = geometry.CloudJsonParser.y(0L);
        float f3 = geometry.CloudJsonParser.x(0L) + geometry.ActivityFlow.width(j2);
        float f4 = geometry.CloudJsonParser.y(0L) + geometry.ActivityFlow.height(j2);
        if (!drawStyle.equals(ActivityFlow.INSTANCE)) {
            throw new NoWhenBranchMatchedException();
        }
        Mp4BoxReader paint = this.cachedPaint;
        // The first call creates the paint with FILL style; later calls reuse it, so its settings
        // carry over between draws.
        if (paint == null) {
            paint = CommentLongClickListener.createPaint();
            Paint.Style style = Paint.Style.FILL;
            ((Paint) paint.data).setStyle(style);
            this.cachedPaint = paint;
        }
        Paint nativePaint = (Paint) paint.data;
        // The paint's int color is shifted into the upper 32 bits to compare it with j, and
        // setColor runs only when they differ.
        if (!BitmapCache2.equal((long) nativePaint.getColor() << 32, j)) {
            int c = CommentLongClickListener.toArgb(j);
            ((Paint) paint.data).setColor(c);
        }
        // position records the blend mode last applied, so mode 3 is applied only when that record
        // differs.
        int position = paint.position;
        if (position != 3 && position != 3) {
            paint.position = 3;
            FocusTargetNode.INSTANCE.applyBlendMode((Paint) paint.data, 3);
        }
        if (!nativePaint.isFilterBitmap()) {
            nativePaint.setFilterBitmap(true);
        }
        canvas.drawRect(f, f2, f3, f4, paint);
    }

    @Override
    public final float getFontScale() {
        return this.state.density.getFontScale();
    }

    @Override
    public final SaveCallback getDrawContext() {
        return this.drawContextHolder;
    }
}
