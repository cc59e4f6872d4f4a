/*
 * Deferred action for one diary entry, chosen by mode: mode 0 opens a prompt dialog for the entry,
 * and any other mode opens the editor on it. It returns Unit so it can serve as a no-argument
 * callback.
 */
package com.lp.diary.time.lock.feature.dialog;

import androidx.appcompat.app.AppCompatActivity;
import kotlin.Unit;
import app.diary.util2.DiaryUtils;
import app.dialog2.MultiActionLambda;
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

    @Override
    public Object invoke() {
        switch (this.mode) {
            case 0:
                // The prompt gets false as its flag and a MultiActionLambda built from the entry
                // id and 3.
                AppDialogs.showPrompt(this.activity, 2131952120, false, new MultiActionLambda(this.entryId, 3, null));
                break;
            default:
                DiaryUtils.launchEditorWithRequest(this.activity, this.entryId);
                break;
        }
        return Unit.INSTANCE;
    }
}
