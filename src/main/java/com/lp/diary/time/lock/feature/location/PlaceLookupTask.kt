/*
 * Looks up one place by name through the shared location repository.
 */
package com.lp.diary.time.lock.feature.location

import locator.ServiceLocator

class PlaceLookupTask(private val name: String) {

    suspend operator fun invoke() = ServiceLocator.locationRepository().lookupPlace(name)
}
