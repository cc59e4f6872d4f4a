/*
 * Applies the outcome of one location request to a LocationPickerPanel, taking a nullable
 * LocationResult and a nullable failure as untyped arguments. An outcome is applied only while its
 * token still matches the panel's requestId, the dialog is showing and the panel is in CURRENT
 * mode; otherwise it is dropped. The panel is re-rendered after each applied outcome.
 */
package com.lp.diary.time.lock.feature.editor.style

import android.os.SystemClock
import com.lp.diary.time.lock.feature.location.DeviceLocationProvider
import com.lp.diary.time.lock.feature.location.LocationResult
import com.lp.diary.time.lock.feature.location.LocationSelection

class LocationResultHandler(
    private val requestToken: Int,
    private val owner: LocationPickerPanel,
    private val deferred: Boolean,
    private val correction: LocationSelection?
) : (Any?, Any?) -> Any? {

    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Arguments of any other type make these casts throw.
        val result = p1 as LocationResult?
        val failure = p2 as DeviceLocationProvider.Failure?
        val previous = owner
        if (requestToken == previous.requestId && previous.dialog.isShowing && previous.mode == DiaryScreen.CURRENT) {
            previous.locating = false
            previous.failure = failure
            if (result != null) {
                val locationViewModel = previous.host.locationViewModel
                val fix = result.snapshot
                locationViewModel.lastFix = fix
                locationViewModel.lastFixElapsed = SystemClock.elapsedRealtime()
                if (!deferred) {
                    val first = result.candidates.firstOrNull()
                    // Raw candidates are kept only when the first one has a place and a non-blank
                    // address. A deferred result leaves the earlier raw list untouched and marks
                    // the label as raw.
                    previous.rawCandidates = if (first?.place != null && !first.address.isNullOrBlank()) {
                        result.candidates
                    } else {
                        emptyList()
                    }
                    previous.useRawLabel = false
                } else {
                    previous.useRawLabel = true
                }
                // A correction overrides the place and address on every candidate.
                previous.candidates = result.candidates.map { selection ->
                    if (correction == null) {
                        selection
                    } else {
                        selection.copy(place = correction.place, address = correction.address)
                    }
                }
                previous.nameEdited = correction?.place != null
                previous.currentLocation = previous.candidates.firstOrNull()
                previous.addressStatus = result.addressStatus
            } else if (failure == null) {
                // With neither a result nor a failure, UNAVAILABLE is reported.
                previous.failure = DeviceLocationProvider.Failure.UNAVAILABLE
            }
            previous.renderContent()
        }
        return Unit
    }
}
