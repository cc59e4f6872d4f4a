/*
 * Resolves a location name inside one database transaction by passing a LocationNameResolver,
 * built from the old and new selections, to the repository database's runInTransaction.
 */
package com.lp.diary.time.lock.feature.location

import kotlinx.coroutines.CoroutineScope

class AddressLookupCoroutine(
    val oldAddress: LocationSelection,
    val newAddress: LocationSelection?
) : suspend (CoroutineScope) -> LocationNameResult? {
    override suspend operator fun invoke(scope: CoroutineScope): LocationNameResult? {
        val repository = locator.ServiceLocator.locationRepository()
        return repository.database.runInTransaction(
            LocationNameResolver(
                oldName = oldAddress.name() ?: "",
                oldSelection = oldAddress,
                newName = newAddress?.name() ?: "",
                repository = repository,
                snapshot = oldAddress.snapshot
            )
        )
    }
}
