/*
 * Carries a diary uuid and the comment update time its review sync settled on.
 */
package com.lp.diary.time.lock.feature.sync

data class DiaryReviewSyncResult(
    val diaryUuid: String,
    val commentUpdateTime: Long,
)
