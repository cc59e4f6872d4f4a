/*
 * A canvas on which every operation throws UnsupportedOperationException. DrawContextImpl installs
 * it as its initial canvas, so any drawing or clipping before a real canvas is set fails right
 * away instead of doing nothing.
 */
package draw;

import app.media.util.Mp4BoxReader;

import graphics.CardFooterClickListener;
import graphics.JsonlLineReader;

public final class UnsupportedDrawScope implements JsonlLineReader {
    @Override
    public final void save() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void restore() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void concat(float[] fArr) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void clipPath(CardFooterClickListener frameDrawable) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void translate(float f, float f2) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void enableZ() {
        throw new UnsupportedOperationException();
    }

    /**
     * DrawContextImpl.draw reaches this call when its state still holds the default canvas.
     */
    @Override
    public final void drawRect(float f, float f2, float f3, float f4, Mp4BoxReader paint) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void clipRect(float f, float f2, float f3, float f4) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void disableZ() {
        throw new UnsupportedOperationException();
    }
}
