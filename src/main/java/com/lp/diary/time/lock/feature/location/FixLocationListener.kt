/*
 * Listens for location fixes and keeps the most accurate recent one in the shared bestFix holder.
 * Once a fix reports an accuracy of 30 or less, it unregisters itself and resumes the waiting
 * coroutine with that fix.
 */
package com.lp.diary.time.lock.feature.location

import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

internal class FixLocationListener(
    private val bestFix: Ref.ObjectRef<Location?>,
    private val continuation: CancellableContinuation<Location>,
    private val locationManager: LocationManager,
) : LocationListener {

    override fun onLocationChanged(location: Location) {
        if (!DeviceLocationProvider.isRecent(location)) return

        val candidate = bestFix.element
        // A fix with accuracy beats one without, and between two with accuracy the smaller value
        // wins, with ties keeping the stored one. Example: stored 50, new 20, so 20 replaces it.
        bestFix.element = when {
            candidate == null -> location
            !location.hasAccuracy() -> candidate
            !candidate.hasAccuracy() -> location
            location.accuracy < candidate.accuracy -> location
            else -> candidate
        }

        if (!location.hasAccuracy()) return
        // Written negated so that a NaN accuracy is rejected as well.
        if (!(location.accuracy <= 30f)) return
        if (!continuation.isActive) return

        // Unregistering before resuming stops further callbacks, and the isActive check above
        // keeps the continuation from being resumed twice.
        locationManager.removeUpdates(this)
        continuation.resumeWith(Result.success(location))
    }

    override fun onProviderEnabled(provider: String) = Unit

    override fun onProviderDisabled(provider: String) = Unit

    override fun onStatusChanged(
        provider: String?,
        status: Int,
        extras: Bundle?,
    ) {
    }
}
