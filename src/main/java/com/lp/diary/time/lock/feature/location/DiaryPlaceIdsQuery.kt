/*
 * Fetches the saved location selection for one diary uuid from the repository, as a coroutine
 * block that returns it.
 */
package com.lp.diary.time.lock.feature.location

import kotlinx.coroutines.CoroutineScope

class DiaryPlaceIdsQuery(
    val uuid: String
) : suspend (CoroutineScope) -> LocationSelection? {
    override suspend operator fun invoke(scope: CoroutineScope): LocationSelection? {
        val repository = locator.ServiceLocator.locationRepository()
        return repository.findDiarySelection(uuid)
    }
}
