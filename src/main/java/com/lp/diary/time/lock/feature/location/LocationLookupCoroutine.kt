/*
 * Loads a diary's saved location into the session and, when none is saved, may ask the device for
 * one. The lookup result is dropped if the coroutine was cancelled, the session moved to another
 * diary, or location was turned off. Otherwise it sets the address, place id and status, marks the
 * location ready, and starts DiaryPlaceIdsLoader to follow later stored changes. A device request
 * follows only for the current request id, with retryOnEmpty set and an empty result, and its
 * reply goes to LocationFixCallback.
 */
package com.lp.diary.time.lock.feature.location

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.withStarted
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.coroutines.cancellation.CancellationException

class LocationLookupCoroutine(
    val session: DiaryLocationSession,
    val uuid: String,
    val requestId: Int,
    val retryOnEmpty: Boolean,
    val activity: AppCompatActivity?
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        val vm = session
        val result = try {
            vm.lookup(uuid)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            if (scope.isActive && uuid == vm.uuid && vm.locationEnabled) {
                vm.isLoading.value = false
                vm.loadFailed.value = true
            }
            return
        }
        if (!scope.isActive || uuid != vm.uuid || !vm.locationEnabled) {
            return
        }
        vm.addressStatus.value = DiaryLocationSession.resolveAddressStatus(
            result,
            DeviceLocationProvider.AddressStatus.UNAVAILABLE
        )
        vm.locationId = result?.placeUuid
        vm.locationLiveData.value = result
        vm.locationReady.value = true
        vm.addressJob = vm.scope.launch(block = DiaryPlaceIdsLoader(vm, uuid))
        if (requestId != vm.requestId || !retryOnEmpty || result != null) {
            return
        }
        val owner = activity
        if (owner == null || !owner.active()) {
            return
        }
        // Ask the device for a location only once the activity is at least started.
        owner.lifecycle.withStarted {
            if (requestId == vm.requestId && owner.active()) {
                vm.locationProvider = DeviceLocationProvider.create(owner)
                vm.isLoading.value = true
                vm.locationProvider?.requestLocation(false, LocationFixCallback(vm, requestId))
            }
        }
    }
}
