package com.lp.diary.time.lock.feature.sync

import app.diary.content.DiarySyncRepository
import com.lp.diary.time.lock.data.cloud.DiarySyncRecord
import com.lp.diary.time.lock.feature.review.DiaryCommentLocks

/** Runs the body update of one diary while holding that diary's comment lock. */
internal class SyncRecordInvokerLambda(
    private val repository: DiarySyncRepository,
    private val diaryId: String,
    private val record: DiarySyncRecord,
) {
    suspend fun invoke(): Any? {
        // This uses the same per-diary lock as the comment sync, so a body update and a comment
        // sync of one diary never run at the same time.
        return DiaryCommentLocks.withLock(diaryId) {
            SyncRecordLockLambda(repository, diaryId, record).invoke()
        }
    }
}
