/*
 * The address fetcher receives the current continuation, so it can either return a value at once
 * or suspend and resume the caller later.
 */
package com.lp.diary.time.lock.feature.location

import android.content.Context
import android.location.Location

class GeocodeLocationAction(
    private val provider: DeviceLocationProvider,
    private val context: Context,
    private val location: Location
) {

    suspend operator fun invoke(): Any? =
        kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn { provider.addressFetcher.invoke(context, location, it) }
}
