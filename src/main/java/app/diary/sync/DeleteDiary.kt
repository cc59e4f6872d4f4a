/*
 * Deletes a diary locally: sets status 3 for its uuid in the sync repository, removes its row
 * through the diary DAO, then deletes its review from CommentImageStore.
 */
package app.diary.sync

import app.diary.content.DiarySyncRepository
import app.feature.AppBridge
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.review.CommentImageStore

internal suspend fun deleteDiary(diary: Diary) {
    val diaryRepo = DiarySyncRepository.dao as DiarySyncRepository
    diaryRepo.markStatus(3, diary.uuid)
    AppBridge.getDatabase().diaryDao().deleteByUuid(diary.uuid)
    CommentImageStore.deleteReview(diary.uuid)
}
