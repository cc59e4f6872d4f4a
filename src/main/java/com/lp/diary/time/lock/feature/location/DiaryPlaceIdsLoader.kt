/*
 * Keeps the session's address in step with stored data: whenever the diary's place ids or the
 * repository catalog emit, combine resolves a selection from the latest of both and hands it to
 * LocationAddressCollector.
 */
package com.lp.diary.time.lock.feature.location

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.combine

class DiaryPlaceIdsLoader(
    val session: DiaryLocationSession,
    val uuid: String
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        val repository = locator.ServiceLocator.locationRepository()
        combine(
            repository.database.locationDao().observePlaceIds(uuid),
            repository.observeCatalog()
        ) { placeIds, catalog ->
            repository.resolveSelection(placeIds, catalog)
        }.collect(LocationAddressCollector(session, uuid))
    }
}
