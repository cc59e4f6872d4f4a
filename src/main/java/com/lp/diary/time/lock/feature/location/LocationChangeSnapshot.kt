package com.lp.diary.time.lock.feature.location

/**
 * What a diary's place session showed when a save began: the selection, whether its name was
 * edited, the request it belonged to and the place id. A later address update applies only
 * while the session is still on that request.
 */
data class LocationChangeSnapshot(
    val selection: LocationSelection?,
    val nameEdited: Boolean,
    val requestId: Int,
    val locationId: String?,
)
