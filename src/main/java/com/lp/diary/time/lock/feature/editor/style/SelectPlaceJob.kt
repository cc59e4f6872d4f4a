/*
 * Deletes one place by UUID through the repository, on whatever dispatcher the caller uses.
 */
package com.lp.diary.time.lock.feature.editor.style

import com.lp.diary.time.lock.feature.location.LocationRepository

internal class SelectPlaceJob(private val placeUuid: String) {
    suspend fun run() {
        locator.ServiceLocator.locationRepository().deletePlace(placeUuid)
    }
}
