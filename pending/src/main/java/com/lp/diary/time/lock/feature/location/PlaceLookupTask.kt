package com.lp.diary.time.lock.feature.location

import util.DarkModeChecker

class PlaceLookupTask(private val name: String) {

    /**
     * This calls lookupPlace, not queryPlace, on the caller's dispatcher.
     */
    suspend operator fun invoke() = DarkModeChecker.locationRepository().lookupPlace(name)
}
