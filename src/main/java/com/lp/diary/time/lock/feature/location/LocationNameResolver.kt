/*
 * Resolves a typed place name against the current selection and runs synchronously through call.
 * If the trimmed text equals the new name, it only refreshes the selection from the stored place.
 * Otherwise the query is validated and matched against the other active places near the snapshot.
 * Several matches go back for the user to choose from, and a single match becomes the selection.
 * With no match, the selected place, or a new one with a random id, takes the name and is
 * upserted.
 */
package com.lp.diary.time.lock.feature.location

import java.util.UUID
import java.util.concurrent.Callable

class LocationNameResolver(
    private val query: String,
    private val selection: LocationSelection,
    private val newName: String,
    private val repository: LocationRepository,
    private val snapshot: LocationSnapshot?,
) : Callable<LocationNameResult> {
    override fun call(): LocationNameResult {
        val normalizedQuery = query.trim()
        // A selection with an invalid position is rejected with IllegalArgumentException before
        // any database read.
        require(selection.position.isValidPosition)
        val selectedPlace = selection.placeUuid?.let { selectedUuid ->
            val db = repository.database
            // An unknown place id throws IllegalArgumentException here rather than falling back to
            // an unsaved selection.
            requireNotNull(db.locationDao().findPlaceByUuid(selectedUuid))
        }
        if (selectedPlace?.isDeleted == true) {
            throw IllegalArgumentException("Place was deleted")
        }
        val normalizedNewName = newName.trim()
        if (normalizedQuery == normalizedNewName) {
            // Unchanged text: refresh the selection from the stored place, if any
            return LocationNameResult(
                selection = selectedPlace?.let { place ->
                    LocationSelection(
                        placeUuid = place.placeUuid,
                        name = place.name,
                        position = place.position,
                    )
                } ?: selection,
            )
        }
        // Throws IllegalArgumentException for a blank query or one over 60 code points.
        val validatedName = LocationRepository.validateName(normalizedQuery)
        // Without an explicit snapshot, matching is done around the selection's own position.
        val snapshot = this.snapshot ?: selection.position
        val matches = repository.suggestMatches(
            name = validatedName,
            placeUuidToIgnore = selection.placeUuid,
            snapshot = snapshot,
        )
        // Ambiguous names write nothing, so the caller must pick from these matches and resolve
        // again.
        if (matches.size > 1) {
            return LocationNameResult(matches = matches)
        }
        if (matches.size == 1) {
            val onlyMatch = matches.first()
            return LocationNameResult(
                selection = LocationSelection(
                    placeUuid = onlyMatch.placeUuid,
                    name = onlyMatch.name,
                    position = onlyMatch.position,
                ),
            )
        }
        // With no stored place, a fresh place with a random UUID is built at the selected
        // position, so its name is always set below.
        val candidatePlace = selectedPlace ?: NamedPlace(
            placeUuid = UUID.randomUUID().toString(),
            position = selection.position,
        )
        // The timestamp is forced past the previous one, so it never goes backwards: previous 5000
        // with clock 4000 gives 5001. Math.addExact throws if the previous time is Long.MAX_VALUE.
        val updatedPlace = if (candidatePlace.name == validatedName) {
            candidatePlace
        } else {
            candidatePlace.copy(
                name = validatedName,
                placeUpdateTime = maxOf(
                    System.currentTimeMillis(),
                    Math.addExact(candidatePlace.placeUpdateTime, 1L),
                ),
            )
        }
        // Data class equality skips the write when the stored place already has this name, while a
        // new place always differs from null and is saved.
        if (updatedPlace != selectedPlace) {
            val db = repository.database
            db.locationDao().upsertPlace(updatedPlace)
        }
        return LocationNameResult(
            selection = LocationSelection(
                placeUuid = updatedPlace.placeUuid,
                name = updatedPlace.name,
                position = updatedPlace.position,
            ),
            renamed = updatedPlace != selectedPlace,
        )
    }
}
