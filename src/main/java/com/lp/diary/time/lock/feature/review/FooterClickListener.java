/*
 * Click handler for the review card footer's buttons, chosen by kind: 0 opens the diary, 1 shares
 * it, and any other value deletes it. Both the footer's diary and its listener are read at click
 * time, so they can be set or replaced after the handler is made. A click does nothing while
 * either is null.
 */
package com.lp.diary.time.lock.feature.review;

import android.view.View;

import com.lp.diary.time.lock.database.table.Diary;

public final class FooterClickListener implements View.OnClickListener {
    public final int kind;
    public final DiaryReviewCardFooterView footer;

    public FooterClickListener(DiaryReviewCardFooterView diaryReviewCardFooterView, int kind) {
        this.kind = kind;
        this.footer = diaryReviewCardFooterView;
    }

    @Override 
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                DiaryReviewCardFooterView footer = this.footer;
                Diary diary = footer.diary;
                if (diary != null) {
                    FooterActionListener listener = footer.listener;
                    if (listener != null) {
                        listener.onDiaryOpen(diary);
                    }
                }
                return;
            }
            case 1: {
                DiaryReviewCardFooterView footer = this.footer;
                Diary diary = footer.diary;
                if (diary != null) {
                    FooterActionListener listener = footer.listener;
                    if (listener != null) {
                        listener.onDiaryShare(diary);
                    }
                }
                return;
            }
            // Any kind other than 0 or 1 falls here, so a wrong number passed at construction
            // leads to delete rather than an error.
            default: {
                DiaryReviewCardFooterView footer = this.footer;
                Diary diary = footer.diary;
                if (diary != null) {
                    FooterActionListener listener = footer.listener;
                    if (listener != null) {
                        listener.onDiaryDelete(diary);
                    }
                }
                return;
            }
        }
    }
}
