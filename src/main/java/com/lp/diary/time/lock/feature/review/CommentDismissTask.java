/*
 * Runnable that, when posted, asks the comment composer dialog to focus its input. The dialog is
 * held until the task runs.
 */
package com.lp.diary.time.lock.feature.review;

public final class CommentDismissTask implements Runnable {
    public final int kind;
    public final DiaryCommentComposerDialogFragment fragment;

    public CommentDismissTask(DiaryCommentComposerDialogFragment diaryCommentComposerDialogFragment, int kind) {
        this.kind = kind;
        this.fragment = diaryCommentComposerDialogFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        DiaryCommentComposerDialogFragment diaryCommentComposerDialogFragment = this.fragment;
        // Each kind, 0, 1 or any other value, ends in the same requestInputFocus call, so the
        // number passed at construction does not change the result.
        switch (kind) {
            case 0:
                diaryCommentComposerDialogFragment.requestInputFocus();
                return;
            case 1:
                diaryCommentComposerDialogFragment.requestInputFocus();
                return;
            default:
                diaryCommentComposerDialogFragment.requestInputFocus();
                return;
        }
    }
}
