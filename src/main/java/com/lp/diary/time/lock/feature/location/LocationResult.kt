/*
 * Holds a lookup's candidate selections together with a location fix and an address status;
 * toString labels it Result.
 */
package com.lp.diary.time.lock.feature.location

internal data class LocationResult(
    val candidates: List<LocationSelection>,
    val fix: LocationSnapshot,
    val addressStatus: DeviceLocationProvider.AddressStatus,
) {
    override fun toString(): String {
        return "Result(candidates=$candidates, fix=$fix, addressStatus=$addressStatus)"
    }
}
