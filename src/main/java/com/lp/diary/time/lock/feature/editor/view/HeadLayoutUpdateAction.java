/*
 * One-argument callback that ignores its argument and refreshes a header view from the view's
 * current view model. Both ids take the same path, and nothing happens when the view model is
 * null.
 */
package com.lp.diary.time.lock.feature.editor.view;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import app.ad.DiaryEditorViewModel;

public final class HeadLayoutUpdateAction implements Function1 {

    public final int id;

    public final HeadLayoutView headView;

    public HeadLayoutUpdateAction(HeadLayoutView headLayoutView, int i) {
        this.id = i;
        this.headView = headLayoutView;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.id) {
            case 0:
                Unit unit = Unit.INSTANCE;
                HeadLayoutView headLayoutView = this.headView;
                // The view model is read at call time rather than at construction, so the refresh
                // uses whichever model the view holds when the callback fires.
                DiaryEditorViewModel diaryEditorViewModel = headLayoutView.viewModel;
                if (diaryEditorViewModel != null) {
                    headLayoutView.refreshHeader(diaryEditorViewModel);
                }
                return unit;
            default:
                Unit unit2 = Unit.INSTANCE;
                HeadLayoutView headLayoutView2 = this.headView;
                DiaryEditorViewModel diaryEditorViewModel2 = headLayoutView2.viewModel;
                if (diaryEditorViewModel2 != null) {
                    headLayoutView2.refreshHeader(diaryEditorViewModel2);
                }
                return unit2;
        }
    }
}
