package com.lp.diary.time.lock.feature.location

import util.DarkModeChecker

class PlaceQueryTask(private val name: String) {

    /**
     * The repository's queryPlace is called directly, on the caller's dispatcher.
     */
    suspend operator fun invoke() = DarkModeChecker.locationRepository().queryPlace(name)
}
