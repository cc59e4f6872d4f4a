package app.graphics;

import android.graphics.Canvas;

/**
 * Single-method contract for drawing onto a given Android Canvas.
 */
public interface Painter {
    void draw(Canvas canvas);
}
