package app.diary.sync

import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.review.DiaryCommentStore

internal class ReviewCacheLoader(private val diary: Diary) {
    suspend fun run() {
        // Refreshes this diary's comments; the ensure callback reloads both comments and reviews
        // and discards each result.
        DiaryCommentStore.refreshComments(
            diaryUuid = diary.uuid,
            onEnsure = { uuid, refresh ->
                DiaryCommentStore.refreshCommentsAndReviews(
                    diaryUuid = diary.uuid,
                    onCommentResult = {},
                    onReviewResult = {}
                )
            }
        )
    }
}
