package app.review

import android.widget.LinearLayout
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.review.DiaryComment

/** Supplies where diary comments are posted and binds a comment's views for a diary. */
interface CommentUrlProvider {
    fun getCommentUrl(): String

    fun bindDiaryView(diary: Diary, comment: DiaryComment, layout: LinearLayout)
}
