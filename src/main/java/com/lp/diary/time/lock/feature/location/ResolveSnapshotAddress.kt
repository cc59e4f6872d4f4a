/*
 * Resolves the address of a stored snapshot and delivers it to the provider. The snapshot's
 * coordinates are copied into a Location, and the lookup uses the provider's application context.
 */
package com.lp.diary.time.lock.feature.location

import android.location.Location
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

class ResolveSnapshotAddress(
    private val provider: DeviceLocationProvider,
    private val snapshot: LocationSnapshot
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        val location = Location("passive").apply {
            // The !! throws NullPointerException when the snapshot has no latitude or longitude,
            // and nothing here catches it.
            latitude = snapshot.latitude!!
            longitude = snapshot.longitude!!
        }
        val context = provider.requireContext().applicationContext
        val selection = provider.resolveAddresses(context, location, snapshot)
        // A cancelled scope throws here, so nothing is delivered.
        scope.ensureActive()
        provider.deliverResult(selection, null)
    }
}

/** Resolves the address of [snapshot] through [provider] in this scope (see [ResolveSnapshotAddress]). */
suspend fun CoroutineScope.resolveSnapshotAddress(provider: DeviceLocationProvider, snapshot: LocationSnapshot) =
    ResolveSnapshotAddress(provider, snapshot).invoke(this)
