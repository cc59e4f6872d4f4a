/*
 * Looks up a stored location selection by its exact name.
 */
package com.lp.diary.time.lock.feature.editor.style

import com.lp.diary.time.lock.feature.location.LocationRepository
import com.lp.diary.time.lock.feature.location.LocationSelection

class FindLocationByNameLambda(
    private val name: String,
) {
    /**
     * A missing selection becomes an IllegalArgumentException for callers to catch.
     */
    suspend operator fun invoke(): LocationSelection = locator.ServiceLocator
            .locationRepository()
            .findSelection(name)
            ?: throw IllegalArgumentException("Required value was null.")
}
