/*
 * Produces a location name result by running one of two location name tasks inside a transaction
 * on the location repository's database. When supplementing an existing selection it resolves
 * against that selection and the initial name; otherwise it builds a new selection from the typed
 * name alone.
 */
package com.lp.diary.time.lock.feature.editor.style

import com.lp.diary.time.lock.feature.location.LocationNameResolver
import com.lp.diary.time.lock.feature.location.LocationNameResult
import com.lp.diary.time.lock.feature.location.LocationRepository
import com.lp.diary.time.lock.feature.location.LocationSelection
import com.lp.diary.time.lock.feature.location.LocationSnapshot
import app.notebook.LocationNameTask

class BuildLocationLambda(
    private val supplement: Boolean,
    private val location: LocationSelection?,
    private val name: String,
    private val initialName: String,
    private val snapshot: LocationSnapshot?,
) {
    suspend operator fun invoke(): LocationNameResult {
        // The resolver path is taken only when supplementing and a selection exists; a null
        // location falls through to the name-only path even if supplement is true.
        return if (supplement && location != null) {
            locator.ServiceLocator.locationRepository().let { repository ->
                repository.database.runInTransaction(
                    LocationNameResolver(
                        name,
                        location,
                        initialName,
                        repository,
                        snapshot,
                    )
                )
            }
        } else {
            // The name is passed through validateName before a fresh selection is built, and the
            // task receives false for its third argument.
            locator.ServiceLocator.locationRepository().let { repository ->
                repository.database.runInTransaction(
                    LocationNameTask(
                        LocationSelection(
                            name = LocationRepository.validateName(name),
                        ),
                        repository,
                        false,
                        snapshot,
                    )
                )
            }
        }
    }
}
