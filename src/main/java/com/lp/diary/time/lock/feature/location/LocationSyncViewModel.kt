/*
 * Tracks the place shown for one diary session and publishes its state through LiveData fields,
 * which the alias properties below expose under other names. startLocationRequest cancels the
 * provider and both jobs, bumps requestId and clears every published value. When lookup is enabled
 * it then launches LocationLookupCoroutine in the injected scope with the id it captured.
 * applySelection and resolveLocation publish a final place and both begin with reset, which bumps
 * requestId again, so a lookup started earlier holds an id that no longer matches. LiveData values
 * are set with setValue, so these methods must run on the main thread.
 */
package com.lp.diary.time.lock.feature.location

import android.os.SystemClock
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import com.lp.diary.time.lock.feature.sync.CloudSyncScheduler
import helpers.AppHelpers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import permission.PermissionUtils
import prefs.PrefsManager
import app.common2.PrefsStore

/**
 * Owns location request/result state.
 */
class LocationSyncViewModel(
    val coroutineScope: CoroutineScope,
) {
    /**
     * Resolved on first access only; lookup below asks the locator directly rather than reading
     * this field.
     */
    val addressRepository by lazy { locator.ServiceLocator.locationRepository() }
    /**
     * Its pending request is cancelled by startLocationRequest and by reset; nothing in this class
     * assigns it.
     */
    var locationProvider: DeviceLocationProvider? = null
    /**
     * Null until a place is published; every new request sets it back to null.
     */
    val locationResult = MutableLiveData<LocationSelection?>()
    val isLoading = MutableLiveData(false)
    /**
     * Cleared on each new request; applySelection throws IllegalStateException unless it is true.
     */
    val locationReady = MutableLiveData(false)
    val isAddressLoading = MutableLiveData(false)
    /**
     * Published values pass through resolveAddressStatus, so this differs from AVAILABLE only for
     * a valid position that has no address.
     */
    val addressStatus = MutableLiveData(
        DeviceLocationProvider.AddressStatus.AVAILABLE
    )
    /**
     * The time must come from SystemClock.elapsedRealtime(), the clock getFreshSnapshot compares
     * against; a new request clears the snapshot but leaves the time.
     */
    var lastSnapshot: LocationSnapshot? = null
    var lastSnapshotTime: Long = 0L
    /** Uuid of the diary whose place this session shows. */
    var uuid = ""

    /** Id of the place shown for that diary, null when it has none. */
    var locationId: String? = null
    var forceRefresh = false
    var lookupEnabled = false
    /**
     * False from each new request until applySelection or resolveLocation publishes a place.
     */
    var resultReady = false
    var errorMessage: String? = null
    val showResult = MutableLiveData(false)
    val loadFailed = MutableLiveData(false)

    /** Whether the user renamed the shown place, so a refresh keeps the name. */
    var nameEdited = false
    /**
     * Incremented by startLocationRequest and by reset; a launched lookup keeps the value it was
     * started with.
     */
    var requestId = 0
    var addressJob: Job? = null
    var locationJob: Job? = null

    /**
     * sourceType becomes uuid and clearTodayLocationOnDeny becomes forceRefresh for the rest of
     * the session.
     */
    fun startLocationRequest(
        sourceType: String,
        clearTodayLocationOnDeny: Boolean,
        lookupEnabled: Boolean,
        activity: AppCompatActivity?,
    ) {
        // A null activity skips the permission check but still runs the request.
        if (activity != null) {
            PrefsManager.getInstance()
            if (PrefsStore.getBoolean("auto_diary_location", false)) {
                if (!PermissionUtils.hasLocationPermission(activity)) {
                    // Location access is gone: switch automatic location off and flag it.
                    PrefsManager.getInstance()
                    PrefsStore.putBoolean("auto_diary_location", false)
                    PrefsManager.getInstance()
                    PrefsStore.putBoolean("auto_diary_location_permission_expired", true)
                }
            }
        }
        // Example: a second call for the same uuid with the same lookupEnabled returns here and
        // keeps the earlier result; if an address lookup is still loading, the request restarts
        // instead.
        if (sourceType == uuid &&
            this@LocationSyncViewModel.lookupEnabled ==
            lookupEnabled &&
            isAddressLoading.value != true
        ) {
            return
        }

        // Earlier work is cancelled before requestId moves on, so none of it publishes into the
        // new session.
        locationProvider?.cancelRequest()
        locationJob?.cancel()
        addressJob?.cancel()
        requestId++
        uuid = sourceType
        forceRefresh = clearTodayLocationOnDeny
        this@LocationSyncViewModel.lookupEnabled = lookupEnabled
        resultReady = false
        errorMessage = null
        showResult.value = false
        addressStatus.value = DeviceLocationProvider.AddressStatus.AVAILABLE
        locationResult.value = null
        locationReady.value = false
        lastSnapshot = null
        isAddressLoading.value = false

        // With lookup disabled the state stays cleared, and locationJob keeps the cancelled job
        // from the previous request.
        if (lookupEnabled) {
            // Captured now so the lookup compares against the id of its own request.
            val currentRequestId = requestId
            locationJob = coroutineScope.launch {
                loadLocation(
                    activity = activity,
                    requestId = currentRequestId,
                    sourceType = sourceType,
                    forceRefresh = clearTodayLocationOnDeny,
                )
            }
        }
    }

    suspend fun applySelection(
        selection: LocationSelection?,
        status: DeviceLocationProvider.AddressStatus = DeviceLocationProvider.AddressStatus.UNAVAILABLE,
        lookupAddress: Boolean = false,
        showResult: Boolean = false,
    ) {
        // Throws IllegalStateException before anything changes when the location is not ready or
        // lookup is off.
        check(locationReady.value == true && lookupEnabled)
        // Cancels the provider and bumps requestId, so a lookup still running no longer matches
        // the current id.
        reset()
        var finalSelection = selection
        if (lookupAddress && selection != null) {
            val placeId = selection.placeUuid
            // A selection without placeUuid has no stored row to compare with.
            val storedSelection = if (placeId == null) {
                null
            } else {
                withContext(Dispatchers.IO) { PlaceStore.findByPlaceId(placeId) }
            }
            val saveResult = withContext(Dispatchers.IO) { PlaceStore.save(selection, storedSelection) }
            // On conflicts this throws with the given message and publishes nothing, although
            // reset has already run.
            check(saveResult.conflicts.isEmpty()) { "Choose the existing place" }
            // Sync is scheduled only when the save reports it is needed and cloud sync is enabled.
            if (saveResult.needsSync && CloudSyncScheduler.isSyncEnabled()) {
                AppHelpers.logWithThread(
                    Thread.currentThread().name,
                    ":\ud83d\udcde [\u4efb\u52a1\u8c03\u5ea6] syncAll() \u88ab\u8c03\u7528",
                    "CloudDrive",
                )
                CloudSyncScheduler.syncAll(0, emptyArray(), "")
            }
            // The published place is the one the save returned, not the argument.
            finalSelection = saveResult.selection
        }
        // After the IO blocks the code resumes in the caller's context, where the LiveData values
        // are set.
        addressStatus.value = resolveAddressStatus(finalSelection, status)
        locationResult.value = finalSelection
        resultReady = true
        this.showResult.value = showResult
    }

    /**
     * Publishes [location] as this session's place (null clears it) without saving it; [nameEdited]
     * records whether the user renamed it, so a refresh keeps the name.
     */
    fun resolveLocation(
        location: LocationSelection?,
        addressStatus: DeviceLocationProvider.AddressStatus = DeviceLocationProvider.AddressStatus.UNAVAILABLE,
        nameEdited: Boolean = this.nameEdited,
    ) {
        // Supersedes any provider request still running, as applySelection does.
        reset()
        // When nameEdited is omitted, the default keeps the current flag unchanged.
        this.nameEdited = nameEdited
        this.addressStatus.value = resolveAddressStatus(location, addressStatus)
        locationResult.value = location
        resultReady = true
    }

    fun getFreshSnapshot(): LocationSnapshot? {
        val snapshot = lastSnapshot ?: return null
        // Example: a snapshot stamped at 10_000 ms is still returned at 70_000 (difference 60_000,
        // not above the limit) and dropped at 70_001.
        if (SystemClock.elapsedRealtime() - lastSnapshotTime > 60_000L) return null
        return snapshot
    }

    // Other screens name these members differently; they read and write the same state.
    val locationLiveData get() = locationResult
    val stateLiveData get() = locationResult
    val stateModel get() = locationResult
    val addressStatusLiveData get() = addressStatus
    /** True once this request's location has loaded (the place panel initialises on it). */
    val permissionGranted get() = locationReady
    /**
     * Only the location job is exposed; addressJob has no alias.
     */
    val pendingJob get() = locationJob
    val scope get() = coroutineScope
    /**
     * Writes the same flag that startLocationRequest compares and applySelection requires, without
     * starting or cancelling any work.
     */
    var locationEnabled: Boolean
        get() = lookupEnabled
        set(value) {
            lookupEnabled = value
        }

    /**
     * Plain alias of startLocationRequest; it is not CoroutineScope.launch.
     */
    fun launch(sourceType: String, clearTodayLocationOnDeny: Boolean, lookupEnabled: Boolean, activity: AppCompatActivity?) =
        startLocationRequest(sourceType, clearTodayLocationOnDeny, lookupEnabled, activity)

    /** The place saved with the diary [uuid], read from the database. */
    suspend fun lookup(uuid: String): LocationSelection? =
        withContext(Dispatchers.IO) { locator.ServiceLocator.locationRepository().findDiarySelection(uuid) }

    /** Shows the diary's saved place, then asks the device for a fix when it has none. */
    private suspend fun CoroutineScope.loadLocation(
        activity: AppCompatActivity?,
        requestId: Int,
        sourceType: String,
        forceRefresh: Boolean,
    ) = LocationLookupCoroutine(this@LocationSyncViewModel, sourceType, requestId, forceRefresh, activity).invoke(this)

    /**
     * Unlike startLocationRequest, this leaves both jobs running and keeps every published value
     * except isLoading.
     */
    fun reset() {
        locationProvider?.cancelRequest()
        isLoading.value = false
        requestId++
    }

    companion object {
        /** Keeps [status] only for a valid location whose address is still missing. */
        @JvmStatic
        fun resolveAddressStatus(
            selection: LocationSelection?,
            status: DeviceLocationProvider.AddressStatus,
        ): DeviceLocationProvider.AddressStatus {
            // Example: a valid position with no formattedAddress keeps the given status, such as
            // the default UNAVAILABLE; a null selection, an invalid position or one that has an
            // address yields AVAILABLE.
            if (selection != null && selection.position.isValidPosition && selection.position.formattedAddress == null) {
                return status
            }
            return DeviceLocationProvider.AddressStatus.AVAILABLE
        }
    }
}
