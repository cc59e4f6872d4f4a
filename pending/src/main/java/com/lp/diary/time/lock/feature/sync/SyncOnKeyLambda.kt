package com.lp.diary.time.lock.feature.sync

import com.lp.diary.time.lock.feature.review.DiaryCommentStore

private suspend fun CloudSyncOperator.refreshDiaryReviewCacheOnKey(key: String, context: DiaryDiffData, action: () -> Unit): Unit {
    // action runs only through refreshDiaryReviewCache for this key.
    DiaryCommentStore.refreshDiaryReviewCache(key) {
		CloudSyncOperator.syncAndRun(context, action)
	}
}
