package com.lp.diary.time.lock.feature.sync

import com.lp.diary.time.lock.feature.review.DiaryCommentLocks

import com.lp.diary.time.lock.feature.review.DiaryCommentStore
import kotlinx.coroutines.CoroutineScope

/**
 * 日记点评同步服务
 *
 * 负责：
 * 1. 比较本地和云端的点评更新时间
 * 2. 判断是上传、下载还是合并操作
 * 3. 执行相应的云端同步操作
 */
class DiaryReviewSyncLambda(
    private val diaryUuid: String,
    private val context: DiaryDiffData,
) : suspend (CoroutineScope) -> Any? {
    /**
     * 执行点评同步
     * @return 点评同步结果
     */
    override suspend operator fun invoke(scope: CoroutineScope): Any? {
        // Returns whatever the locked decision returns. The decision object runs the compare-and-sync
        // step for this diary, and the scope is unused.
        return DiaryCommentLocks.withLock(
            diaryUuid,
            DiaryReviewSyncDecision(context, diaryUuid),
        )
    }
}
