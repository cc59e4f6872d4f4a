package com.lp.diary.time.lock.feature.sync

import com.lp.diary.time.lock.feature.review.DiaryCommentLocks

import com.lp.diary.time.lock.feature.review.DiaryCommentStore

private suspend fun CloudSyncOperator.deleteTemplateOnKey(itemKey: String) =
    DiaryCommentLocks.withLock(itemKey) {
        // The deletion runs under the diary lock of the same key.
        CloudSyncOperator.deleteTemplate(itemKey)
    }
