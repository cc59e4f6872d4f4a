package com.lp.diary.time.lock.feature.location

import kotlinx.coroutines.CoroutineScope

class DiaryPlaceIdsQuery(
    val uuid: String
) : suspend CoroutineScope.() -> LocationNameResult? {
    /**
     * The diary's stored selection is returned from the repository and may be null.
     */
    override suspend operator fun invoke(scope: CoroutineScope): LocationNameResult? {
        val repository = LocationRepository.instance()
        return repository.findSelection(uuid)
    }
}
