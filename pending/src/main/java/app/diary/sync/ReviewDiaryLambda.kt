/*
 * Suspend function object that runs a DraftLocationJob for the diary, draft bean and location
 * change under DiaryCommentLocks.withLock, keyed by the diary's uuid, and returns its result.
 */
package app.diary.sync

import com.lp.diary.time.lock.data.draft.DraftBean
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.location.LocationDraftChange
import com.lp.diary.time.lock.feature.review.DiaryCommentLocks
import kotlinx.coroutines.CoroutineScope

class ReviewDiaryLambda(
    private val diary: Diary, private val draftBean: DraftBean, private val location: LocationDraftChange,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? =
        DiaryCommentLocks.withLock(diary.uuid, DraftLocationJob(diary, draftBean, location))
}
