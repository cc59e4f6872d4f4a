/*
 * A diary comment: text, creation and update times, an image name that defaults to empty, and a
 * deletion flag.
 */
package com.lp.diary.time.lock.feature.review

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DiaryComment(
    val uuid: String,
    val content: String,
    val createTime: Long,
    val lastUpdateTime: Long,
    val imageName: String = "",
    val isDeleted: Boolean = false,
)
