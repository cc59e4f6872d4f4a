/*
 * Wraps a failed review sync with its direction, keeping the original error as cause.
 */
package com.lp.diary.time.lock.feature.sync

    class DiaryReviewSyncException(
        val direction: ReviewSyncDirection,
        val originalError: Exception,
    ) : Exception(originalError.message, originalError)
