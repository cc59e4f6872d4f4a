/*
 * Bridges Geocoder's callback API to a suspended coroutine, resuming it with the addresses found
 * or, on error, with an empty list.
 */
package com.lp.diary.time.lock.feature.location

import android.location.Address
import android.location.Geocoder
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal class GeocodeCallback(
    private val continuation: CancellableContinuation<List<Address>>,
) : Geocoder.GeocodeListener {

    override fun onGeocode(addresses: MutableList<Address>) {
        // Does not resume a continuation that has already been cancelled.
        if (continuation.isActive) {
            continuation.resume(addresses)
        }
    }

    override fun onError(errorMessage: String?) {
        if (continuation.isActive) {
            continuation.resume(emptyList())
        }
    }
}
