/*
 * Waits for the session's pending job and resets the session, then captures its address, name-edit
 * flag, request id and place id as a snapshot.
 */
package com.lp.diary.time.lock.feature.location

import kotlinx.coroutines.CoroutineScope

class AwaitSessionAddressCoroutine(
    val session: DiaryLocationSession,
    val uuid: String
) : suspend (CoroutineScope) -> LocationChangeSnapshot? {
    override suspend operator fun invoke(scope: CoroutineScope): LocationChangeSnapshot? {
        session.pendingJob?.join()
        session.reset()
        // Returns null when location is off, no result is ready, or the session now belongs to
        // another diary.
        if (!session.locationEnabled || !session.resultReady || uuid != session.uuid) {
            return null
        }
        return LocationChangeSnapshot(
            session.locationLiveData.value,
            session.nameEdited,
            session.requestId,
            session.locationId
        )
    }
}
