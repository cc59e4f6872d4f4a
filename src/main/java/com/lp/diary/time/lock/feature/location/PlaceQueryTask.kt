/*
 * Queries places by name through the location repository from the service locator.
 */
package com.lp.diary.time.lock.feature.location

import locator.ServiceLocator

class PlaceQueryTask(private val name: String) {

    suspend operator fun invoke() = ServiceLocator.locationRepository().queryPlace(name)
}
