/*
 * Runs a location name task for a selection and snapshot inside a transaction on the location
 * repository's database.
 */
package com.lp.diary.time.lock.feature.editor.style

import com.lp.diary.time.lock.feature.location.LocationNameResult
import com.lp.diary.time.lock.feature.location.LocationRepository
import com.lp.diary.time.lock.feature.location.LocationSelection
import com.lp.diary.time.lock.feature.location.LocationSnapshot
import app.notebook.LocationNameTask

class LocateLocationLambda(
    private val location: LocationSelection?,
    private val snapshot: LocationSnapshot?,
    private val owner: LocationPickerPanel,
) {
    /**
     * Whether the user edited the name is read from the panel when invoke runs, not when this
     * object is built.
     */
    suspend operator fun invoke(): LocationNameResult = locator.ServiceLocator
            .locationRepository()
            .let { repository ->
                repository.database.runInTransaction(
                    LocationNameTask(
                        location,
                        repository,
                        owner.nameEdited,
                        snapshot,
                    )
                )
            }
}
