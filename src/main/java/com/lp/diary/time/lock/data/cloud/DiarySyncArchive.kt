/*
 * Sync archive model; when absent from JSON, the schema version defaults to 1 and the minimum
 * version to 9.
 */
package com.lp.diary.time.lock.data.cloud

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DiarySyncArchive(
    val schemaVersion: Int = 1,
    val minVersion: Int = 9,
    val records: List<DiarySyncRecord>,
)
