/*
 * Queues follow-up work for a video view built during PDF rendering: both kinds hand a kind-2
 * TaskDispatcher wrapping the view to DiaryPdfRenderer.runOnMainThread and return Unit.
 */
package app.dialog2;

import kotlin.Unit;

import com.ns.yc.yccustomtextlib.edit.feature.video.RichVideoLayoutView;

import kotlin.jvm.functions.Function0;

public final class RichVideoTask implements Function0 {
    public final int kind;
    public final DiaryPdfRenderer renderer;
    public final RichVideoLayoutView view;

    public RichVideoTask(DiaryPdfRenderer diaryPdfRenderer, RichVideoLayoutView richVideoLayoutView, int i) {
        this.kind = i;
        this.renderer = diaryPdfRenderer;
        this.view = richVideoLayoutView;
    }

    @Override
    public final Object invoke() {
        // RichTitleTask's video branch passes kind 0 after a successful render and kind 1 when
        // rendering throws, through runAfterPage, so either way the same dispatcher runs.
        switch (kind) {
            case 0:
                {
                    RichVideoLayoutView view = this.view;
                    TaskDispatcher dispatcher = new TaskDispatcher(2, view);
                    DiaryPdfRenderer.runOnMainThread(dispatcher);
                    return Unit.INSTANCE;
                }
            default:
                {
                    TaskDispatcher dispatcher = new TaskDispatcher(2, this.view);
                    DiaryPdfRenderer.runOnMainThread(dispatcher);
                    return Unit.INSTANCE;
                }
        }
    }
}
