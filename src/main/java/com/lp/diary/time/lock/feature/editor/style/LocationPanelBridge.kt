package com.lp.diary.time.lock.feature.editor.style

import app.ad.DiaryEditorViewModel
import com.lp.diary.time.lock.feature.location.DeviceLocationProvider
import com.lp.diary.time.lock.feature.location.LocationSelection
import com.lp.diary.time.lock.feature.location.LocationSnapshot
import com.lp.diary.time.lock.feature.location.LocationSyncViewModel

// The place panel's steps name the editor's location state as the panel's host and its session;
// both are the view model's LocationSyncViewModel (scopedLauncher).

/** The editor view model's place session. */
internal val DiaryEditorViewModel.sync: LocationSyncViewModel get() = scopedLauncher

/** The panel itself hosts the view model whose place it edits. */
internal val LocationPickerPanel.host: LocationPickerPanel get() = this

internal val DiaryEditorViewModel.locationResult get() = scopedLauncher.locationResult

internal fun DiaryEditorViewModel.resolveLocation(
    location: LocationSelection?,
    addressStatus: DeviceLocationProvider.AddressStatus = DeviceLocationProvider.AddressStatus.UNAVAILABLE,
) = scopedLauncher.resolveLocation(location, addressStatus)

/** The last device fix and when it came (elapsed realtime), which getFreshSnapshot reads. */
internal var DiaryEditorViewModel.lastFix: LocationSnapshot?
    get() = scopedLauncher.lastSnapshot
    set(value) { scopedLauncher.lastSnapshot = value }

internal var DiaryEditorViewModel.lastFixElapsed: Long
    get() = scopedLauncher.lastSnapshotTime
    set(value) { scopedLauncher.lastSnapshotTime = value }

/** A selection's snapshot is its position. */
internal val LocationSelection.snapshot: LocationSnapshot get() = position

internal fun LocationPickerPanel.showFormError() = LocationPickerPanel.showFormError(this)

/** A failed save or delete shows the same form error. */
internal fun LocationPickerPanel.showError() = LocationPickerPanel.showFormError(this)

internal fun LocationPickerPanel.removeDeletedPlaces(removedIds: Set<String>) =
    LocationPickerPanel.removeDeletedPlaces(this, removedIds)

/** The device fix a location result was built from. */
internal val com.lp.diary.time.lock.feature.location.LocationResult.snapshot: LocationSnapshot get() = fix

/** A selection's place is its name; its address is its position's formatted address. */
internal val LocationSelection.place: String? get() = name

internal val LocationSelection.address: String? get() = position.formattedAddress

/** This selection with [place] as its name and [address] as its position's formatted address. */
internal fun LocationSelection.copy(place: String?, address: String?): LocationSelection =
    copy(name = place, position = position.copy(formattedAddress = address))

/** A saved place's id. */
internal val com.lp.diary.time.lock.feature.location.NamedPlace.uuid: String get() = placeUuid

/** The place DAO, which also reads the diaries' place links. */
internal fun com.lp.diary.time.lock.database.AppDatabase.locationDiaryDao() = locationDao()

/** Every diary's place link (id, uuid, placeIds, times). */
internal fun com.lp.diary.time.lock.feature.location.DiaryDao.getAll() = getAllReferences()

/** Applies [location] as the diary's place, as a tap on it does (see [applySelectedLocation]). */
internal suspend fun LocationPickerPanel.saveLocation(location: LocationSelection?, confirm: Boolean) =
    applySelectedLocation(this, location, confirm)

internal fun LocationPickerPanel.renamePlaceEverywhere(renamed: LocationSelection) =
    LocationPickerPanel.renamePlaceEverywhere(this, renamed)

internal fun LocationPickerPanel.matchesQuery(place: com.lp.diary.time.lock.feature.location.NamedPlace, query: String) =
    LocationPickerPanel.matchesQuery(place, query)

// The panel's retry row (shown while the place session's address lookup is pending) reruns the
// session's request for the last fix when the device is online.

/** Whether the session's address lookup is still pending (the panel then offers a retry). */
internal val DiaryEditorViewModel.addressPending: Boolean
    get() = scopedLauncher.isAddressLoading.value == true

/** Whether the device has a validated internet connection now; no context counts as offline. */
internal val DiaryEditorViewModel.networkAvailable: androidx.lifecycle.LiveData<Boolean>
    get() {
        val context = com.lp.diary.time.lock.application.LockTimeApplication.appContext
        val manager = context?.getSystemService(android.content.Context.CONNECTIVITY_SERVICE) as? android.net.ConnectivityManager
        val capabilities = manager?.getNetworkCapabilities(manager.activeNetwork)
        return androidx.lifecycle.MutableLiveData(
            capabilities?.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED) == true
        )
    }

/** The coordinates of the session's last fix (0 when there is none). */
internal val DiaryEditorViewModel.lastLatitude: Double get() = scopedLauncher.lastSnapshot?.latitude ?: 0.0

internal val DiaryEditorViewModel.lastLongitude: Double get() = scopedLauncher.lastSnapshot?.longitude ?: 0.0

/**
 * Reruns the session's location request (its source, refresh and lookup flags) while an address
 * is [pending]. [latitude] and [longitude] are those of the last fix; the rerun takes a fresh fix
 * and resolves its address, so they are not read here.
 */
internal fun DiaryEditorViewModel.resolveAddress(
    latitude: Double,
    longitude: Double,
    pending: Boolean,
    activity: androidx.appcompat.app.AppCompatActivity?,
) {
    if (!pending) return
    val session = scopedLauncher
    session.startLocationRequest(session.uuid, session.forceRefresh, session.lookupEnabled, activity)
}
