/*
 * Holds one named bucket of sync records, with the same version defaults as DiarySyncArchive.
 */
package com.lp.diary.time.lock.data.cloud

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DiarySyncBucket(
    val schemaVersion: Int = 1,
    val minVersion: Int = 9,
    val bucket: String,
    val records: List<DiarySyncRecord>,
)
