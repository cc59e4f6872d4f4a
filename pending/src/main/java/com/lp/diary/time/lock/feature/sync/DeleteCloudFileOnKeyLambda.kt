package com.lp.diary.time.lock.feature.sync

import com.lp.diary.time.lock.feature.review.DiaryCommentStore

private suspend fun CloudSyncOperator.deleteCloudFileOnKey(itemKey: String) =
    DiaryCommentStore.refreshDiaryReviewCache(itemKey) {
        // The cloud deletion runs inside refreshDiaryReviewCache for the same key.
        CloudSyncOperator.deleteCloudFile(itemKey)
    }
