/*
 * Suspends until FixLocationListener delivers an accurate enough fix. It registers that one
 * listener with every given provider at a 1-second interval and no minimum distance, with
 * callbacks on the main looper.
 */
package com.lp.diary.time.lock.feature.location

import android.location.Location
import android.location.LocationManager
import android.os.Looper
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun awaitLocationUpdates(
    providers: List<String>,
    locationManager: LocationManager,
    bestFix: Ref.ObjectRef<Location?>,
): Location = suspendCancellableCoroutine { continuation ->
    val listener = FixLocationListener(
        bestFix = bestFix,
        continuation = continuation,
        locationManager = locationManager,
    )
    // Cancelling the wait unregisters the listener, while bestFix keeps the best fix seen so far
    // for the caller.
    continuation.invokeOnCancellation { locationManager.removeUpdates(listener) }
    try {
        // An empty provider list registers nothing, so the call stays suspended until it is
        // cancelled.
        for (provider in providers) {
            locationManager.requestLocationUpdates(
                provider,
                1_000L,
                0f,
                listener,
                Looper.getMainLooper(),
            )
        }
    } catch (error: Exception) {
        // Registrations made before the failing provider are removed first, then the wait ends
        // with the error.
        locationManager.removeUpdates(listener)
        continuation.cancel(error)
    }
}
