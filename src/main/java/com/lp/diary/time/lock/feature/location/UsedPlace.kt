/*
 * Holds a NamedPlace with an Int usageCount and a Long latestDiaryTime.
 */
package com.lp.diary.time.lock.feature.location

public data class UsedPlace(val place: NamedPlace, val usageCount: Int, val latestDiaryTime: Long)
