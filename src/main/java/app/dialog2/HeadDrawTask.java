/*
 * Draws a header view onto the renderer's current canvas at the renderer's left padding and
 * current vertical offset, uniformly scaled, after passing the view and its full-size bounds to
 * extractViewContent.
 */
package app.dialog2;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

import kotlin.Unit;

import com.lp.diary.time.lock.feature.editor.view.HeadLayoutView;

import kotlin.jvm.functions.Function0;

public final class HeadDrawTask implements Function0 {
    public final DiaryPdfRenderer renderer;
    public final float scale;
    public final HeadLayoutView view;

    public HeadDrawTask(DiaryPdfRenderer diaryPdfRenderer, float f, HeadLayoutView headLayoutView) {
        this.renderer = diaryPdfRenderer;
        this.scale = f;
        this.view = headLayoutView;
    }

    @Override
    public final Object invoke() {
        DiaryPdfRenderer diaryPdfRenderer = this.renderer;
        Canvas canvas = diaryPdfRenderer.currentCanvas;
        if (canvas == null) {
            throw new IllegalStateException("Required value was null.");
        }
        // save and restore bracket the translate and scale, so later drawing on the page starts
        // from the unshifted, unscaled matrix.
        canvas.save();
        canvas.translate(diaryPdfRenderer.padding.left, diaryPdfRenderer.yOffset);
        float f = this.scale;
        // Scaling applies after the translate, e.g. an 800 px wide view at scale 0.5 covers 400 px
        // starting at the left padding.
        canvas.scale(f, f);
        View headLayoutView = this.view;
        float width = headLayoutView.getWidth();
        float height = headLayoutView.getHeight();
        diaryPdfRenderer.extractViewContent(headLayoutView, new RectF(0.0F, 0.0F, width, height));
        headLayoutView.draw(canvas);
        canvas.restore();
        return Unit.INSTANCE;
    }
}
