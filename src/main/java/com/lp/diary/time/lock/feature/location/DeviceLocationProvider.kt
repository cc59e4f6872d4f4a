/*
 * Finds the device's position for one request at a time from a headless fragment and turns it into
 * address choices for the caller. requestLocation checks the location switch and the permission,
 * then either asks for the permission through permissionLauncher or calls startLocating.
 * startLocating runs findLocation and then resolveAddresses in the fragment's lifecycleScope.
 * Every outcome goes through deliverResult, which hands the pending callback a LocationResult, a
 * Failure, or neither, and then forgets it, so each request is answered at most once.
 * cancelRequest and onStop both end a running request, but only onStop still answers the caller.
 */
package com.lp.diary.time.lock.feature.location

import android.Manifest
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.paging.q1_2
import app.common.util.ColorResolver
import app.common2.PrefsStore
import app.diary.adapter.DiaryMultiAdapter
import app.dispatch3.DispatchingCallback
import app.notebook.ui.NamedThreadFactory
import app.parcelable.MediaPickContract
import com.lp.diary.time.lock.feature.home.LazyHomeProvider
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.coroutines.resume

class DeviceLocationProvider : Fragment() {
    enum class AddressStatus { AVAILABLE, UNSUPPORTED, UNAVAILABLE }
    enum class Failure { PERMISSION, DISABLED, UNAVAILABLE }

    /**
     * The pending caller; it is non-null only while a request is open and is cleared by
     * deliverResult and cancelRequest.
     */
    internal var callback: ((LocationResult?, Failure?) -> Any?)? = null
    /**
     * The coroutine started by startLocating; cancelRequest cancels it and drops it.
     */
    var locationJob: Job? = null

    val locationFetcher = LoadPlacesInBackground()
    val addressFetcher = q1_2(this, null, 1)
    /**
     * resolveAddresses reads its invoke result as whether a geocoder is present. True allows
     * geocoding, false gives UNSUPPORTED, and anything else, including a thrown error, gives
     * UNAVAILABLE.
     */
    val serviceAvailable = LazyHomeProvider(4)
    var locationRequested = false
    var resultDelivered = false
    /** Set for a request that only asks for the permission: once granted it reports success without a fix. */
    var permissionOnly = false

    /**
     * Requests fine and coarse location together; the answer goes to DispatchingCallback with this
     * fragment, not back to requestLocation.
     */
    val permissionLauncher = registerForActivityResult(MediaPickContract(5), DispatchingCallback(28, this))

    /**
     * askPermission decides what a missing permission does: true opens the system request, false
     * answers PERMISSION at once. requireContext needs the fragment to be attached already, which
     * create ensures by committing it immediately.
     */
    internal fun requestLocation(askPermission: Boolean, onResult: ((LocationResult?, Failure?) -> Any?)?) {
        val context = requireContext()
        ColorResolver.initPrefsStore()
        // When the automatic-location setting is on but the coarse permission is gone, the setting
        // is switched off and flagged as expired. This happens before any other check runs.
        if (PrefsStore.getBoolean("auto_diary_location", false) && !DiaryMultiAdapter.hasCoarseLocationPermission(context)) {
            ColorResolver.initPrefsStore()
            PrefsStore.putBoolean("auto_diary_location", false)
            ColorResolver.initPrefsStore()
            PrefsStore.putBoolean("auto_diary_location_permission_expired", true)
        }
        // An earlier request is cancelled and its callback is dropped without being called, so
        // only the newest caller is ever answered.
        cancelRequest()
        callback = onResult
        resultDelivered = false
        permissionOnly = false

        // A disabled location switch fails with DISABLED before the permission is looked at, so no
        // prompt is shown in that case.
        if (!DiaryMultiAdapter.isLocationEnabled2(requireContext())) {
            deliverResult(null, Failure.DISABLED)
            return
        }

        if (DiaryMultiAdapter.hasCoarseLocationPermission(requireContext())) {
            startLocating()
        } else if (askPermission) {
            permissionLauncher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
        } else {
            deliverResult(null, Failure.PERMISSION)
        }
    }

    /**
     * Can be reached apart from requestLocation, so it checks permissionOnly and the location
     * switch again itself.
     */
    fun startLocating() {
        // A permission-only request ends here with no position and no failure. The flag is reset
        // so the next call locates normally.
        if (permissionOnly) {
            permissionOnly = false
            deliverResult(null, null)
            return
        }
        val context = requireContext().applicationContext
        val locationManager = context.getSystemService(LocationManager::class.java)
        if (!locationManager.isLocationEnabled) {
            deliverResult(null, Failure.DISABLED)
            return
        }

        // The job lives in the fragment's lifecycleScope, so it also ends when the fragment is
        // destroyed; once cancelled it delivers nothing further.
        locationJob = lifecycleScope.launch {
            val location = findLocation(locationManager)
            // A null fix means no provider was enabled or nothing recent arrived within the wait;
            // both are reported as UNAVAILABLE.
            if (location == null) {
                deliverResult(null, Failure.UNAVAILABLE)
                return@launch
            }
            val snapshot = LocationSnapshot(latitude = location.latitude, longitude = location.longitude)
            deliverResult(resolveAddresses(context, location, snapshot), null)
        }
    }

    /**
     * Returns a fix no older than 60 s, preferring one within 30 m, or null. Example: a 20 s old
     * last-known fix at 50 m is not enough, so updates are awaited. If only a 45 m update arrives
     * within 12 s, that update is returned after the timeout because it is still recent.
     */
    private suspend fun findLocation(locationManager: LocationManager): Location? {
        // Only gps and network are considered, and only when enabled; with neither there is
        // nothing to wait for.
        val providers = listOf("gps", "network").filter { locationManager.isProviderEnabled(it) }
        if (providers.isEmpty()) return null
        // runCatching means a provider that throws is simply dropped. Among recent fixes, those
        // without accuracy rank last.
        var bestKnown = providers
            .mapNotNull { runCatching { locationManager.getLastKnownLocation(it) }.getOrNull() }
            .filter { isRecent(it) }
            .minByOrNull { if (it.hasAccuracy()) it.accuracy else Float.MAX_VALUE }
        // A recent last known fix within 30 m is good enough without waiting for updates.
        val known = bestKnown
        if (known != null && known.hasAccuracy() && known.accuracy <= 30f) return known
        // Waits at most 12 s. On timeout, withTimeoutOrNull cancels the suspension, which runs
        // invokeOnCancellation to remove the listener, and then yields null.
        val fresh = withTimeoutOrNull(12000L) {
            suspendCancellableCoroutine<Location?> { continuation ->
                val listener = object : LocationListener {
                    override fun onLocationChanged(location: Location) {
                        // Every update, accurate or not, replaces bestKnown, so the fallback after
                        // a timeout is the latest fix.
                        bestKnown = location
                        if (location.hasAccuracy() && location.accuracy <= 30f) {
                            // removeUpdates drops the listener from every provider at once.
                            // isActive guards against resuming a continuation that was already
                            // resumed or cancelled.
                            locationManager.removeUpdates(this)
                            if (continuation.isActive) continuation.resume(location)
                        }
                    }
                }
                // Each enabled provider gets one request, and all of them share the same listener
                // on the main looper. Zero time and zero distance ask for every fix.
                providers.forEach { locationManager.requestLocationUpdates(it, 0L, 0f, listener, Looper.getMainLooper()) }
                continuation.invokeOnCancellation { locationManager.removeUpdates(listener) }
            }
        }
        // The fallback is checked for age again because the 12 s wait may have pushed it past 60
        // s.
        return fresh ?: bestKnown?.takeIf { isRecent(it) }
    }

    @Suppress("DEPRECATION")
    internal suspend fun resolveAddresses(context: Context, location: Location, snapshot: LocationSnapshot): LocationResult {
        val geocoderPresent = runCatching { serviceAvailable.invoke() as Boolean }.getOrNull()
        if (geocoderPresent != true) {
            return LocationResult(
                listOf(LocationSelection(position = snapshot)),
                snapshot,
                if (geocoderPresent == false) AddressStatus.UNSUPPORTED else AddressStatus.UNAVAILABLE
            )
        }
        val addresses: List<Address> = try {
            // The Geocoder runs on the shared single-thread EXECUTOR, so lookups from all
            // instances run one at a time. A null result and a timeout after 8 s both become an
            // empty list.
            withTimeoutOrNull(8000L) {
                withContext(EXECUTOR.asCoroutineDispatcher()) {
                    Geocoder(context).getFromLocation(location.latitude, location.longitude, 3)
                }
            } ?: emptyList()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            emptyList()
        }
        // Each of up to 3 addresses becomes a candidate, named by its address lines joined with
        // spaces.
        val candidates = addresses.take(3).mapNotNull { address ->
            var text = (0..address.maxAddressLineIndex).mapNotNull { address.getAddressLine(it) }.joinToString(" ")
            // Blank lines fall back to the components from country down to feature name, with
            // nulls dropped and repeats removed. For example, country France, admin area
            // Ile-de-France, locality Paris and feature Paris give "France Ile-de-France Paris".
            if (text.isBlank()) {
                text = listOfNotNull(
                    address.countryName, address.adminArea, address.locality, address.subLocality,
                    address.thoroughfare, address.subThoroughfare, address.featureName
                ).distinct().joinToString(" ")
            }
            // An address whose name is still blank after trimming is dropped. Otherwise the
            // candidate keeps snapshot's coordinates plus the address fields.
            text.trim().takeIf { it.isNotBlank() }?.let { name ->
                LocationSelection(
                    position = snapshot.copy(
                        formattedAddress = name,
                        countryCode = address.countryCode,
                        administrativeArea = address.adminArea,
                        subAdministrativeArea = address.subAdminArea,
                        locality = address.locality,
                        subLocality = address.subLocality
                    )
                )
            }
        }.distinctBy { it.position.formattedAddress }
        // Candidates with the same name collapse to the first one. When none are left, the result
        // falls back to the bare snapshot with UNAVAILABLE.
        return LocationResult(
            candidates.ifEmpty { listOf(LocationSelection(position = snapshot)) },
            snapshot,
            if (candidates.isEmpty()) AddressStatus.UNAVAILABLE else AddressStatus.AVAILABLE
        )
    }

    /**
     * Takes the callback and clears it before calling it. A second delivery is therefore dropped,
     * and a new request started inside the callback keeps its own callback.
     */
    internal fun deliverResult(result: LocationResult?, failure: Failure?) {
        val pending = callback ?: return
        callback = null
        pending(result, failure)
    }

    /**
     * Never calls the pending callback; a caller that must still be answered, as onStop is, has to
     * take the callback first.
     */
    fun cancelRequest() {
        locationJob?.cancel()
        locationJob = null
        callback = null
        locationRequested = false
    }

    override fun onStop() {
        super.onStop()
        // The callback is taken before cancelRequest clears it, so a caller with a request still
        // open gets UNAVAILABLE when the fragment stops.
        val pending = callback
        cancelRequest()
        pending?.invoke(null, Failure.UNAVAILABLE)
    }

    companion object {
        /**
         * One thread, shared by every instance, for geocoding.
         */
        val EXECUTOR: ExecutorService = Executors.newSingleThreadExecutor(NamedThreadFactory(2))

        private const val TAG = "DeviceLocationProvider"

        /** Whether the app may read the device's location (coarse or fine). */
        fun hasLocationPermission(context: Context): Boolean = DiaryMultiAdapter.hasCoarseLocationPermission(context)

        /** The headless provider fragment of [activity], added on first use. */
        fun create(activity: FragmentActivity): DeviceLocationProvider {
            val manager = activity.supportFragmentManager
            (manager.findFragmentByTag(TAG) as? DeviceLocationProvider)?.let { return it }
            // commitNowAllowingStateLoss attaches the fragment at once, so a later
            // findFragmentByTag finds it and requireContext works. This holds even after the
            // activity's state was saved.
            return DeviceLocationProvider().also {
                manager.beginTransaction().add(it, TAG).commitNowAllowingStateLoss()
            }
        }

        /** Same as [create]: the provider fragment of [activity]. */
        fun obtain(activity: FragmentActivity): DeviceLocationProvider = create(activity)

        /** Whether the device's location services are switched on. */
        fun isLocationEnabled(context: Context): Boolean = DiaryMultiAdapter.isLocationEnabled2(context)

        /**
         * Accepts a fix whose age by elapsed realtime is from 0 to 60 s inclusive. A fix 45 s old
         * gives 45.0 and passes; one stamped later than now gives a negative age and fails.
         */
        fun isRecent(location: Location): Boolean {
            val ageSeconds = (SystemClock.elapsedRealtimeNanos() - location.elapsedRealtimeNanos) / 1_000_000_000.0
            return ageSeconds in 0.0..60.0
        }
    }
}
