/*
 * Loads every saved place from the location repository's database, running the DAO query inside a
 * single database transaction.
 */
package com.lp.diary.time.lock.feature.location

import locator.ServiceLocator

class LoadAllPlacesAction() {
    suspend operator fun invoke(): List<NamedPlace> {
        val repository = ServiceLocator.locationRepository()
        return repository.database.runInTransaction(java.util.concurrent.Callable { repository.database.locationDao().getAllPlaces() })
    }
}
