package com.lp.diary.time.lock.feature.dialog;

import androidx.appcompat.app.AppCompatActivity;
import kotlin.Unit;
import app.diary.util2.DiaryUtils;
import app.dialog2.MultiActionLambda;
import com.lp.diary.time.lock.feature.editor.preview.DiaryPreviewActivity;
import kotlin.jvm.functions.Function0;

public final class DeleteOrEditDiaryAction implements Function0 {

    public final int mode;

    public final AppCompatActivity activity;

    public final int entryId;

    public DeleteOrEditDiaryAction(AppCompatActivity appCompatActivityRef, int i, int i2) {
        this.mode = i2;
        this.activity = appCompatActivityRef;
        this.entryId = i;
    }

    /**
     * Mode 0 shows a prompt tied to the entry id; any other mode opens the editor for that entry.
     * Always returns the unit instance.
     */
    @Override
    public Object invoke() {
        Unit unit = Unit.INSTANCE;
        int i = this.entryId;
        AppCompatActivity appCompatActivityRef = this.activity;
        switch (this.mode) {
            case 0:
                AppDialogs.showPrompt(appCompatActivityRef, 2131952120, false, new MultiActionLambda(i, 3, null));
                break;
            default:
                int i2 = DiaryPreviewActivity.DEFAULT_STATE;
                DiaryUtils.launchEditorWithRequest(appCompatActivityRef, i);
                break;
        }
        return unit;
    }
}
