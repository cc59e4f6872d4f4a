package com.lp.diary.time.lock.feature.chart

/**
 * Data class for holding id and count pair
 */
data class IdWithCount(
    val id: String,
    var count: Int,
    val type: Int
) {
    /**
     * A new entry starts with count 0. Count is mutable so callers can accumulate it.
     */
    constructor(id: String, type: Int) : this(id, 0, type)
}
