package com.lp.diary.time.lock.feature.editor.style

import com.lp.diary.time.lock.feature.location.DeviceLocationProvider
import com.lp.diary.time.lock.feature.location.LocationSelection

/**
 * One screen of the location picker as it was when the user left it, kept on the panel's back
 * stack so going back restores it.
 */
data class PanelState(
    val mode: DiaryScreen,
    val location: LocationSelection?,
    val searchQuery: String,
    val addressInput: String,
    val nameInput: String,
    val manualMode: Boolean,
    val nameEdited: Boolean,
    val addressStatus: DeviceLocationProvider.AddressStatus,
    val candidates: List<LocationSelection>,
    val failure: DeviceLocationProvider.Failure?,
)
