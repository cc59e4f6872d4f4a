package com.lp.diary.time.lock.feature.sync

import com.lp.diary.time.lock.feature.review.DiaryCommentLocks

import com.lp.diary.time.lock.feature.review.DiaryCommentStore

private suspend fun CloudSyncOperator.refreshDiaryReviewCacheOnKey(key: String, context: DiaryDiffData, action: () -> Unit): Unit {
    // action runs only under the diary lock of this key.
    DiaryCommentLocks.withLock(key) {
		CloudSyncOperator.syncAndRun(context, action)
	}
}
