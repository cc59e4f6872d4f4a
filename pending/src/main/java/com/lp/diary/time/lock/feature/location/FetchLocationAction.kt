/*
 * Turns the device's best available fix into a location result and hands it to the provider. If
 * the fix matches a saved place, that place is listed first, followed by other saved places found
 * under the same name. If no saved place matches, the provider resolves the address, and each
 * resolved name is replaced by the saved places that carry it. Every path reaches a deliverResult
 * call, including a missing fix or any exception; cancellation is the only exception that skips
 * delivery, because it is rethrown.
 */
package com.lp.diary.time.lock.feature.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.SystemClock
import androidx.core.content.ContextCompat
import com.lp.diary.time.lock.feature.location.DeviceLocationProvider.AddressStatus
import com.lp.diary.time.lock.feature.location.DeviceLocationProvider.Failure
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import app.diary.util2.DiaryUtils

/**
 * Reads the current device location and delivers it to [provider], preferring saved places
 * that match the fix and otherwise resolving the address of the location.
 */
class FetchLocationAction(
    private val provider: DeviceLocationProvider,
    private val locationManager: LocationManager,
    private val context: Context
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        try {
            val location = provider.findBestLocation(locationManager)
            if (location == null) {
                provider.deliverResult(null, Failure.UNAVAILABLE)
                return
            }

            val snapshot = LocationSnapshot(
                latitude = location.latitude,
                longitude = location.longitude,
                crs = "WGS84",
                horizontalAccuracyMeters = if (location.hasAccuracy()) location.accuracy.toDouble() else null
            )
            // Both clocks count from boot, so the age does not change when the wall clock does;
            // for example, 2_500_000_000 ns elapsed gives 2.5 seconds.
            val locationAgeSeconds = (SystemClock.elapsedRealtimeNanos() - location.elapsedRealtimeNanos) / 1_000_000_000.0
            val allPlaces = provider.placesLoader()
            // Place matching uses this value, and in the address path a missing permission also
            // sets forceRefresh on every candidate.
            val permissionGranted = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
            val nearest = DiaryUtils.findNearestPlace(snapshot, locationAgeSeconds, permissionGranted, allPlaces)
            if (nearest != null) {
                // The nearest place is removed by its UUID so that it is not listed a second time
                // after itself.
                val nearbySameName = DiaryUtils.findPlacesByName(nearest.name, allPlaces, snapshot)
                    .filter { it.placeUuid != nearest.placeUuid }
                // If the scope was cancelled, this throws CancellationException, which the catch
                // below rethrows, so a stale result is never delivered.
                scope.ensureActive()
                val ordered = buildList {
                    add(nearest)
                    addAll(nearbySameName)
                }
                provider.deliverResult(
                    LocationResult(
                        candidates = ordered.map {
                            LocationSelection(it.placeUuid, it.name, it.position)
                        },
                        locationSnapshot = snapshot,
                        status = AddressStatus.AVAILABLE
                    ),
                    null
                )
                return
            }
            // This path is reached only when no saved place matched the fix.
            val resolved = provider.resolveAddress(context, location, snapshot)
            // A resolved candidate with no saved place of the same name is kept as it is, and a
            // null name is searched as an empty string. distinct() merges candidates that expand
            // to the same place; for example, two resolved "Home" entries that both match place A
            // give one entry.
            val expandedCandidates = resolved.candidates.flatMap { selection ->
                val candidateName = selection.name.orEmpty()
                val matchedPlaces = DiaryUtils.findPlacesByName(candidateName, allPlaces, snapshot)
                if (matchedPlaces.isEmpty()) {
                    listOf(selection)
                } else {
                    matchedPlaces.map { place ->
                        LocationSelection(
                            locationId = place.placeUuid,
                            name = place.name,
                            position = place.position
                        )
                    }
                }
            }.distinct()
            scope.ensureActive()
            val resolvedWithPlaces = resolved.copy(
                candidates = expandedCandidates.map { candidate ->
                    candidate.copy(forceRefresh = !permissionGranted)
                }
            )
            provider.deliverResult(resolvedWithPlaces, null)
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Exception) {
            provider.deliverResult(null, Failure.UNAVAILABLE)
        }
    }
}
