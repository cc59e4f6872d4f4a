/*
 * Wraps a background view in a two-step task: kind 0 passes a new kind-1 task to
 * DiaryPdfRenderer.runOnMainThread, and kind 1 calls the view's recycleBmp; both return Unit.
 */
package app.dialog2;

import kotlin.Unit;

import com.lp.diary.time.lock.feature.panel.background.BgView;

import kotlin.jvm.functions.Function0;

public final class BgViewTask implements Function0 {
    public final int kind;
    public final BgView view;

    public BgViewTask(DiaryPdfRenderer diaryPdfRenderer, BgView bgView) {
        this.kind = 0;
        this.view = bgView;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        BgView bgView = this.view;
        switch (i) {
            case 0:
                DiaryPdfRenderer.runOnMainThread(new BgViewTask(bgView));
                return Unit.INSTANCE;
            default:
                bgView.recycleBmp();
                return Unit.INSTANCE;
        }
    }

    /**
     * Kind-1 form, built by kind 0's invoke to carry the same view.
     */
    public BgViewTask(BgView bgView) {
        this.kind = 1;
        this.view = bgView;
    }
}
