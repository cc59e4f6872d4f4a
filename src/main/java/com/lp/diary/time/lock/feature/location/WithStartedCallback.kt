/*
 * Runs as a no-argument function bound to one request token and does nothing unless that token is
 * still the view model's requestId. It reads the auto diary location preference. If the location
 * permission is gone, it turns the preference off and records the expiry. Otherwise it stores a
 * new provider on the view model, marks loading and requests a location, which LocationFixCallback
 * handles under the same token.
 */
package com.lp.diary.time.lock.feature.location

import androidx.appcompat.app.AppCompatActivity
import app.common2.PrefsStore
import storage.StorageInitializer

class WithStartedCallback(
    private val token: Int,
    private val viewModel: LocationSyncViewModel,
    private val activity: AppCompatActivity,
) : () -> Unit {
    override fun invoke() {
        // A newer request has replaced this one, so this stale callback must not start a second
        // fix.
        if (token != viewModel.requestId) {
            return
        }
        // Storage is initialised before each PrefsStore access.
        StorageInitializer.ensureInitialized()
        var enabled = PrefsStore.getBoolean("auto_diary_location", false)
        if (enabled) {
            if (!DeviceLocationProvider.hasLocationPermission(activity)) {
                // The permission was revoked: switch the feature off and remember why
                StorageInitializer.ensureInitialized()
                PrefsStore.putBoolean("auto_diary_location", false)
                StorageInitializer.ensureInitialized()
                PrefsStore.putBoolean("auto_diary_location_permission_expired", true)
                enabled = false
            }
        }
        if (enabled) {
            // The provider is kept on the view model before the request so later code can reach
            // it.
            viewModel.locationProvider = DeviceLocationProvider.create(activity)
            viewModel.isLoading.value = true
            val provider = viewModel.locationProvider
            provider?.requestLocation(false, LocationFixCallback(viewModel, token))
        }
    }
}
