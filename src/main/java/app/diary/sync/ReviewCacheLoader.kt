/*
 * Loads a diary's comments and then its review content while holding the per-diary lock keyed by
 * the diary's uuid.
 */
package app.diary.sync

import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.review.CommentImageStore
import com.lp.diary.time.lock.feature.review.DiaryCommentLocks
import com.lp.diary.time.lock.feature.review.DiaryCommentStore

internal class ReviewCacheLoader(private val diary: Diary) {
    suspend fun run() {
        // Both reads happen inside one withLock call for the same uuid, in this order.
        DiaryCommentLocks.withLock(
            diary.uuid,
            suspend {
                DiaryCommentStore.loadComments(diary.uuid)
                CommentImageStore.readReviewContent(diary.uuid)
            }
        )
    }
}
