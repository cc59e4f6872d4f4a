/*
 * Creates the views the PDF renderer draws into, chosen by kind: 0 a non-editable video layout
 * using the renderer's media storage, 1 a background view, and any other kind a non-editable image
 * layout bound to the same storage.
 */
package app.dialog2;

import com.lp.diary.time.lock.feature.panel.background.BgView;
import com.ns.yc.yccustomtextlib.edit.feature.image.RichImageLayoutView;
import com.ns.yc.yccustomtextlib.edit.feature.video.RichVideoLayoutView;

import kotlin.jvm.functions.Function0;

public final class RichViewFactory implements Function0 {
    public final int kind;
    public final DiaryPdfRenderer renderer;

    public RichViewFactory(DiaryPdfRenderer diaryPdfRenderer, int i) {
        this.kind = i;
        this.renderer = diaryPdfRenderer;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        DiaryPdfRenderer diaryPdfRenderer = this.renderer;
        // Callers cast the result by kind, so RichTitleTask's kind 0 expects a video layout and
        // kind 2 an image layout; changing a number here breaks that cast.
        switch (i) {
            case 0:
                RichVideoLayoutView richVideoLayoutView = new RichVideoLayoutView(diaryPdfRenderer.context);
                richVideoLayoutView.setInfoGetter(diaryPdfRenderer.mediaStorage);
                richVideoLayoutView.setEditable(false);
                return richVideoLayoutView;
            case 1:
                return new BgView(diaryPdfRenderer.context);
            default:
                RichImageLayoutView richImageLayoutView = new RichImageLayoutView(diaryPdfRenderer.context);
                richImageLayoutView.bind(null, diaryPdfRenderer.mediaStorage);
                richImageLayoutView.setEditable(false);
                return richImageLayoutView;
        }
    }
}
