/*
 * Runs DiarySyncLambda inside DiaryCommentLocks.withLock for the given diary, so the comment sync
 * happens only while that diary's lock is held. It returns whatever the block yields, which is the
 * updated record.
 */
package com.lp.diary.time.lock.feature.sync

import app.diary.content.DiarySyncRepository
import com.lp.diary.time.lock.data.cloud.DiarySyncRecord
import com.lp.diary.time.lock.feature.review.DiaryCommentLocks
import kotlin.jvm.internal.Ref

/** Runs the comment sync of one diary while holding that diary's comment lock. */
internal class DiarySyncWrapperLambda(
    private val diaryId: String,
    private val repository: DiarySyncRepository,
    private val mergedRecordRef: Ref.ObjectRef<DiarySyncRecord?>,
    private val referenceTracker: DiaryIndexState,
    private val syncContext: CloudIndexSession,
) {
    suspend fun invoke(): Any? {
        return DiaryCommentLocks.withLock(diaryId) {
            DiarySyncLambda(repository, diaryId, mergedRecordRef, referenceTracker, syncContext).invoke()
        }
    }
}
