/*
 * Long-press handler for one comment row on a review card. It captures the diary, comment and row
 * at construction but reads the footer's listener only when the press happens.
 */
package com.lp.diary.time.lock.feature.review;

import android.view.View;
import android.widget.LinearLayout;

import com.lp.diary.time.lock.database.table.Diary;

public final class CommentLongClickListener implements View.OnLongClickListener {
    public final Diary diary;
    public final DiaryComment comment;
    public final LinearLayout container;
    public final DiaryReviewCardFooterView footer;

    public CommentLongClickListener(DiaryReviewCardFooterView diaryReviewCardFooterView, Diary diary, DiaryComment diaryComment, LinearLayout linearLayout) {
        this.footer = diaryReviewCardFooterView;
        this.diary = diary;
        this.comment = diaryComment;
        this.container = linearLayout;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        // The listener is read now, not stored, so one set on the footer after this handler was
        // made is still used.
        FooterActionListener footerActionListener = this.footer.listener;
        if (footerActionListener != null) {
            footerActionListener.onCommentLongPress(this.diary, this.comment, this.container);
            return true;
        }
        // Returns true even when no listener is set. The long press is then always consumed, and
        // no ordinary click fires after it.
        return true;
    }
}
