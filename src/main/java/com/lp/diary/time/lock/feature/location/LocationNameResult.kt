package com.lp.diary.time.lock.feature.location

/**
 * Outcome of name resolution: a selection, matches to choose from, or a rename flag.
 */
data class LocationNameResult(
    val selection: LocationSelection? = null,
    val matches: List<NamedPlace> = emptyList(),
    val renamed: Boolean = false,
)
