/*
 * Queues follow-up work for an image view built during PDF rendering: both kinds hand a kind-1
 * TaskDispatcher wrapping the view to DiaryPdfRenderer.runOnMainThread and return Unit.
 */
package app.dialog2;

import kotlin.Unit;

import com.ns.yc.yccustomtextlib.edit.feature.image.RichImageLayoutView;

import kotlin.jvm.functions.Function0;

public final class RichImageTask implements Function0 {
    public final int kind;
    public final DiaryPdfRenderer renderer;
    public final RichImageLayoutView view;

    public RichImageTask(DiaryPdfRenderer diaryPdfRenderer, RichImageLayoutView richImageLayoutView, int i) {
        this.kind = i;
        this.renderer = diaryPdfRenderer;
        this.view = richImageLayoutView;
    }

    @Override
    public final Object invoke() {
        // RichTitleTask schedules kind 0 after a successful render and kind 1 when rendering
        // throws, each through runAfterPage, so both outcomes get the same follow-up.
        switch (kind) {
            case 0:
                {
                    RichImageLayoutView view = this.view;
                    TaskDispatcher dispatcher = new TaskDispatcher(1, view);
                    DiaryPdfRenderer.runOnMainThread(dispatcher);
                    return Unit.INSTANCE;
                }
            default:
                {
                    TaskDispatcher dispatcher = new TaskDispatcher(1, this.view);
                    DiaryPdfRenderer.runOnMainThread(dispatcher);
                    return Unit.INSTANCE;
                }
        }
    }
}
