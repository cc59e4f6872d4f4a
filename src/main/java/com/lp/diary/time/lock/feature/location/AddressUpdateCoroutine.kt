/*
 * Applies a chosen address to a diary's location session, but only when a snapshot exists and the
 * session still belongs to the given uuid.
 */
package com.lp.diary.time.lock.feature.location

import kotlinx.coroutines.CoroutineScope

class AddressUpdateCoroutine(
    val snapshot: LocationChangeSnapshot?,
    val session: DiaryLocationSession,
    val uuid: String,
    val address: LocationSelection?
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        if (snapshot != null && session.uuid == uuid) {
            session.locationId = address?.placeUuid
        }
        if (snapshot != null && session.uuid == uuid) {
            // If another request started after the snapshot was taken, the place id has already
            // been set above, but the shown address, flags and status stay as they are.
            if (session.requestId != snapshot.requestId) {
                return
            }
            session.locationLiveData.value = address
            session.resultReady = false
            session.nameEdited = false
            session.addressStatus.value = DiaryLocationSession.resolveAddressStatus(
                address,
                session.addressStatus.value ?: DeviceLocationProvider.AddressStatus.UNAVAILABLE
            )
        }
    }
}
