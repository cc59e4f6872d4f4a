package com.lp.diary.time.lock.feature.location

import java.util.UUID
import java.util.concurrent.Callable

/** Writes the places that the place session applies into the place catalog (the NamedPlace table). */
object PlaceStore {

    /**
     * [selection] is what was stored (null when nothing could be), [conflicts] the other active
     * places that already carry the name, [needsSync] whether a place row was written.
     */
    class SaveResult(
        val selection: LocationSelection?,
        val conflicts: List<NamedPlace>,
        val needsSync: Boolean,
    )

    private fun repository(): LocationRepository = locator.ServiceLocator.locationRepository()

    /** The active saved place [placeId] as a selection, or null. */
    fun findByPlaceId(placeId: String): LocationSelection? = repository().findSelection(placeId)

    /**
     * Saves [selection] as a named place. An unnamed fix writes nothing and is kept as it is. A name
     * that another active place already carries is a conflict and writes nothing. A selection equal
     * to its [stored] place writes nothing either; otherwise the place (a new one when the selection
     * has no id) is written with the current time.
     */
    fun save(selection: LocationSelection, stored: LocationSelection?): SaveResult {
        val trimmed = selection.name?.trim().orEmpty()
        if (trimmed.isEmpty()) return SaveResult(selection, emptyList(), false)
        val name = LocationRepository.validateName(trimmed)
        val repository = repository()
        return repository.database.runInTransaction(Callable {
            val conflicts = repository.getActivePlaces()
                .filter { it.placeUuid != selection.placeUuid && it.name?.trim() == name }
            if (conflicts.isNotEmpty()) {
                return@Callable SaveResult(null, conflicts, false)
            }
            if (stored != null && stored.name == name && stored.position == selection.position) {
                return@Callable SaveResult(stored, emptyList(), false)
            }
            val place = NamedPlace(
                placeUuid = selection.placeUuid ?: UUID.randomUUID().toString(),
                name = name,
                position = selection.position,
                isDeleted = false,
                placeUpdateTime = System.currentTimeMillis(),
            )
            repository.database.locationDao().upsertPlace(place)
            SaveResult(LocationSelection(place.placeUuid, place.name, place.position, selection.approximate), emptyList(), true)
        })
    }
}
