/*
 * Receives values from the PDF renderer: kind 0 stores an incoming Bitmap as the renderer's page
 * bitmap, and any other kind rescales a Float progress and forwards it to the renderer's callback.
 */
package app.dialog2;

import android.graphics.Bitmap;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

public final class BitmapSink implements Function1 {
    public final int kind;
    public final DiaryPdfRenderer renderer;

    public BitmapSink(DiaryPdfRenderer diaryPdfRenderer, int i) {
        this.kind = i;
        this.renderer = diaryPdfRenderer;
    }

    @Override
    public final Object invoke(Object o) {
        switch (kind) {
            case 0:
                {
                    Bitmap bitmap = (Bitmap) o;
                    this.renderer.pageBitmap = bitmap;
                    return Unit.INSTANCE;
                }
            default:
                {
                    float floatValue = (Float) o;
                    DiaryPdfRenderer renderer = this.renderer;
                    // Scales by 0.9, e.g. 0.5 becomes 0.45 and 1.0 becomes 0.9.
                    Float progress = floatValue * 0.9F;
                    renderer.callback.invoke(progress);
                    return Unit.INSTANCE;
                }
        }
    }
}
