package com.lp.diary.time.lock.feature.sync

import com.lp.diary.time.lock.feature.review.DiaryCommentStore

private suspend fun CloudSyncOperator.deleteTemplateOnKey(itemKey: String) =
    DiaryCommentStore.refreshDiaryReviewCache(itemKey) {
        // The deletion runs inside refreshDiaryReviewCache for the same key.
        CloudSyncOperator.deleteTemplate(itemKey)
    }
