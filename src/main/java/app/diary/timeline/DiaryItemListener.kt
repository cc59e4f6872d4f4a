package app.diary.timeline

import android.widget.LinearLayout
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.review.DiaryComment

/** Told when a diary card is bound, changed or deleted, and when one of its comments is bound into [LinearLayout]. */
interface DiaryItemListener {
    fun onBindDiary(diary: Diary)

    fun onDiaryDeleted(diary: Diary)

    fun onDiaryChanged(diary: Diary)

    fun bindComment(diary: Diary, comment: DiaryComment, layout: LinearLayout)
}
