/*
 * Actions a review card footer reports to its host: long press on a comment, and open, share or
 * delete on a diary, each given the diary concerned.
 */
package com.lp.diary.time.lock.feature.review;

import android.widget.LinearLayout;

import com.lp.diary.time.lock.database.table.Diary;

public interface FooterActionListener {
    void onCommentLongPress(Diary diary, DiaryComment comment, LinearLayout container);

    void onDiaryDelete(Diary diary);

    void onDiaryShare(Diary diary);

    void onDiaryOpen(Diary diary);
}
