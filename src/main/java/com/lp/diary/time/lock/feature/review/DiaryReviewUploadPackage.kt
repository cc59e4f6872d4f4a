/*
 * Pairs a file to upload with its update time.
 */
package com.lp.diary.time.lock.feature.review

import java.io.File

data class DiaryReviewUploadPackage(
    val file: File,
    val updateTime: Long,
)
