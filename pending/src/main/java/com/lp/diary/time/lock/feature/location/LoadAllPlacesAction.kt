package com.lp.diary.time.lock.feature.location

import util.DarkModeChecker

class LoadAllPlacesAction() {
    suspend operator fun invoke(): List<NamedPlace> {
        // Every saved place is read inside the repository database read block.
        val repository = DarkModeChecker.locationRepository()
        return repository.database.read { repository.all() }
    }
}
