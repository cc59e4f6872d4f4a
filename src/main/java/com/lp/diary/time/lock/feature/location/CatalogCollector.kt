package com.lp.diary.time.lock.feature.location

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext
import java.util.concurrent.Callable

/**
 * Turns each change signal into a freshly ranked place list for the delegate.
 */
class CatalogCollector(
    val delegate: FlowCollector<List<UsedPlace>>,
    private val repository: LocationRepository,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        // Reads run on the IO dispatcher; the delegate is called back in the collector's own
        // context.
        val catalog = withContext(Dispatchers.IO) {
            val db = repository.database
            // Places and diary references are read in one transaction so the ranking sees a consistent state
            db.runInTransaction(Callable {
                val dao = db.locationDao()
                LocationRepository.rankPlaces(dao.getAllPlaces(), dao.getDiaryReferences())
            })
        }
        delegate.emit(catalog)
    }
}
