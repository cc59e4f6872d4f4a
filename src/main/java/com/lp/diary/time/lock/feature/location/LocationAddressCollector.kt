/*
 * Folds each resolved selection for a diary into the session and drops emissions once the session
 * has switched to another diary. Before a device result is ready, the stored value is taken as is.
 * After that, only the currently shown place is refreshed, with the lookup on the IO dispatcher.
 * The address status is recomputed at the end for every emission that passes the uuid check.
 */
package com.lp.diary.time.lock.feature.location

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

class LocationAddressCollector(
    val session: DiaryLocationSession,
    val diaryUuid: String
) : FlowCollector<LocationSelection?> {
    override suspend fun emit(value: LocationSelection?) {
        val vm = session
        if (vm.uuid != diaryUuid) {
            return
        }
        if (!vm.resultReady) {
            vm.locationId = value?.placeUuid
            vm.locationLiveData.value = value
        } else {
            val current = vm.locationLiveData.value
            val id = current?.placeUuid
            if (id != null) {
                val oldRequest = vm.requestId
                val fresh = withContext(Dispatchers.IO) {
                    locator.ServiceLocator.locationRepository().findSelection(id)
                }
                // Only apply the refreshed data if the session still shows the same selection.
                if (vm.uuid == diaryUuid && vm.requestId == oldRequest) {
                    val latest = vm.locationLiveData.value
                    if (latest?.placeUuid == id) {
                        // A user-edited name is kept and only the fresh position is taken.
                        // Otherwise the fresh record is used with the shown approximate flag kept.
                        // If the place no longer exists, the address is cleared.
                        val result = when {
                            vm.nameEdited && fresh != null ->
                                vm.locationLiveData.value?.copy(position = fresh.position)

                            fresh != null ->
                                fresh.copy(approximate = vm.locationLiveData.value?.approximate ?: false)

                            else -> null
                        }
                        vm.locationLiveData.value = result
                    }
                }
            }
        }
        vm.addressStatus.value = DiaryLocationSession.resolveAddressStatus(
            vm.locationLiveData.value,
            vm.addressStatus.value ?: DeviceLocationProvider.AddressStatus.UNAVAILABLE
        )
    }
}
