/*
 * Clears this diary's local template data through CloudSyncOperator while holding the per-diary
 * comment lock from DiaryCommentLocks; the coroutine scope is not used.
 */
package com.lp.diary.time.lock.feature.sync

import com.lp.diary.time.lock.feature.review.DiaryCommentLocks

import com.lp.diary.time.lock.feature.review.DiaryCommentStore
import kotlinx.coroutines.CoroutineScope

/**
 * 按日记 UUID 通过 DiaryCommentStore 执行点评加载
 */
class DiaryReviewLoadLambda(
    private val diaryUuid: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        DiaryCommentLocks.withLock(diaryUuid) {
            CloudSyncOperator.clearTemplateLocal(diaryUuid)
        }
    }
}
