package app.diary.sync

import app.diary.content.DiarySyncRepository
import app.feature.AppBridge
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.review.ReviewPackages

internal suspend fun deleteDiary(diary: Diary) {
    val diaryRepo = DiarySyncRepository.repository()
    // Status is set before the row is deleted; all three steps key on the uuid.
    diaryRepo.setDiaryStatus(3, diary.uuid)
    AppBridge.getDatabase().diaryDao().deleteByUuid(diary.uuid)
    ReviewPackages.deleteReview(diary.uuid)
}
