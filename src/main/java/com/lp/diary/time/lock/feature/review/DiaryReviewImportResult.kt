/*
 * Pairs a DiaryCommentBundle with whether it still needs uploading.
 */
package com.lp.diary.time.lock.feature.review

data class DiaryReviewImportResult(
    val bundle: DiaryCommentBundle,
    val requiresUpload: Boolean
)
