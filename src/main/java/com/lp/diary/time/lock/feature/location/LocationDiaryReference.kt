/*
 * Links a diary entry, by id and uuid, to its placeIds string and three timestamps.
 */
package com.lp.diary.time.lock.feature.location

data class LocationDiaryReference(
    val id: Int,
    val uuid: String,
    val placeIds: String,
    val diaryTime: Long,
    val lastUpdateTime: Long,
    val metaUpdateTime: Long
)
