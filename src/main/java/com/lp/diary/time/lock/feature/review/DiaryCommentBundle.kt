/*
 * Groups a list of comments under one diary uuid with a single bundle-level update time.
 */
package com.lp.diary.time.lock.feature.review

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DiaryCommentBundle(
    val diaryUuid: String,
    val updateTime: Long,
    val comments: List<DiaryComment>,
)
