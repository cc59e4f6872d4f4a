/*
 * Holds a draft place selection with a fill flag, generation and original id.
 */
package com.lp.diary.time.lock.feature.location

data class LocationDraftChange(
    val selection: LocationSelection?,
    val fillMissingAddress: Boolean,
    val generation: Int,
    val originalPlaceUuid: String?,
)
