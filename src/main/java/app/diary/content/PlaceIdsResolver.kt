/*
 * Computes a diary's new underscore-joined place id list after a location edit. The resolve block
 * turns the selection into at most one place id: an existing live place, possibly given a name and
 * address, another place already carrying that name, or a newly stored place. A null selection or
 * a missing or deleted place yields none. The current ids then lose the replaced entry, the
 * selected id goes first, and only ids of active places remain. Ambiguous name matches throw
 * IllegalStateException asking to choose the existing place.
 */
package app.diary.content

import app.notebook.LocationNameTask
import com.lp.diary.time.lock.feature.location.LocationDraftChange
import com.lp.diary.time.lock.feature.location.LocationRepository
import com.lp.diary.time.lock.feature.location.NamedPlace
import java.util.UUID
import java.util.concurrent.Callable

class PlaceIdsResolver(
    val locationRepository: LocationRepository,
    val change: LocationDraftChange,
    val originalPlaceIds: String,
    val currentPlaceIds: String,
) : Callable<String> {
    override fun call(): String {
        val selection = change.selection
        val database = locationRepository.database
        var selectedPlaceId: String? = null
        // Resolves the selected place, reusing, updating or creating a stored place.
        run resolve@{
            if (selection == null) return@resolve
            val snapshot = selection.position
            // require throws IllegalArgumentException for an invalid position.
            require(snapshot.isValidPosition)
            // A blank or whitespace-only name becomes null.
            val name = selection.name?.trim()?.takeIf { it.isNotEmpty() }
            val address = snapshot.formattedAddress
            val placeId = selection.placeUuid
            if (placeId != null) {
                // An id containing '_' would be split apart by splitIds once joined into the list.
                require(!placeId.isBlank() && '_' !in placeId)
                val place = database.locationDao().findById(placeId)
                // A missing or deleted place leaves selectedPlaceId null.
                if (place != null && !place.isDeleted) {
                    val updateExisting = change.fillMissingAddress
                    // A new name is offered only when fillMissingAddress is set and the stored
                    // place has a blank displayName.
                    val newName = if (updateExisting && place.displayName.isBlank()) selection.displayName else null
                    if (!newName.isNullOrBlank()) {
                        // More than one other match throws; exactly one selects that place
                        // instead, and the original place is left unchanged.
                        val sameNamed = locationRepository.suggestMatches(newName, place.placeUuid, snapshot)
                        if (sameNamed.size > 1) {
                            throw IllegalStateException("Choose the existing place before saving")
                        }
                        val existing = sameNamed.firstOrNull()
                        if (existing != null) {
                            selectedPlaceId = existing.placeUuid
                            return@resolve
                        }
                    }
                    if (updateExisting) {
                        val named = if (!newName.isNullOrBlank()) place.copy(name = newName) else place
                        val stored = place.position
                        // A stored place without an address takes the one found at the same coordinates.
                        val updated = if (stored.formattedAddress.isNullOrBlank() && !address.isNullOrBlank() &&
                            stored.hasValidCoordinates &&
                            stored.latitude == snapshot.latitude &&
                            stored.longitude == snapshot.longitude &&
                            stored.coordinateSystem == snapshot.coordinateSystem
                        ) {
                            named.copy(
                                position = stored.copy(
                                    formattedAddress = LocationRepository.firstNonBlank(stored.formattedAddress, address),
                                    countryCode = LocationRepository.firstNonBlank(stored.countryCode, snapshot.countryCode),
                                    administrativeArea = LocationRepository.firstNonBlank(stored.administrativeArea, snapshot.administrativeArea),
                                    subAdministrativeArea = LocationRepository.firstNonBlank(stored.subAdministrativeArea, snapshot.subAdministrativeArea),
                                    locality = LocationRepository.firstNonBlank(stored.locality, snapshot.locality),
                                    subLocality = LocationRepository.firstNonBlank(stored.subLocality, snapshot.subLocality),
                                ),
                            )
                        } else {
                            named
                        }
                        // placeUpdateTime is at least one above the old value, so it rises even
                        // when the clock is behind; addExact throws ArithmeticException at
                        // Long.MAX_VALUE.
                        if (updated != place) {
                            database.locationDao().upsert(
                                updated.copy(
                                    placeUpdateTime = maxOf(System.currentTimeMillis(), Math.addExact(place.placeUpdateTime, 1L)),
                                ),
                            )
                        }
                    }
                    // The existing id is selected even when nothing was updated.
                    selectedPlaceId = placeId
                }
            } else {
                // A new place needs a name, an address or valid coordinates.
                require(name != null || !address.isNullOrBlank() || snapshot.hasValidCoordinates)
                // Any match found by LocationNameTask throws rather than creating a duplicate.
                val result = database.runInTransaction(LocationNameTask(selection, locationRepository, false, snapshot))
                if (result.matches.isNotEmpty()) {
                    throw IllegalStateException("Choose the existing place before saving")
                }
                // The task's selected place id is reused when present; otherwise a random UUID is
                // stored as a new place stamped with the current time.
                selectedPlaceId = result.selection?.placeUuid ?: UUID.randomUUID().toString().also { newId ->
                    database.locationDao().upsert(
                        NamedPlace(newId, name, selection.position, placeUpdateTime = System.currentTimeMillis()),
                    )
                }
            }
        }
        val activeIds = locationRepository.getActivePlaces().map { it.placeUuid }.toSet()
        // The replaced id comes from the change, else the first id of the original list.
        val replacedId = change.originalPlaceUuid ?: DiarySyncUtils.splitIds(originalPlaceIds).firstOrNull()
        val currentIds = DiarySyncUtils.splitIds(currentPlaceIds)
        val replacedPlace = replacedId?.let { database.locationDao().findById(it) }
        // A deleted replaced place is removed by id; otherwise the first current id is dropped.
        // Example: current "p1_p2_p3", selected p9 → "p9_p2_p3" if all are active.
        val remaining = if (replacedPlace != null && replacedPlace.isDeleted) {
            currentIds.filter { it != replacedId }
        } else {
            currentIds.drop(1)
        }
        // The selected id leads, duplicates are removed, and inactive ids are dropped, which may
        // drop the selected id too.
        return (listOfNotNull(selectedPlaceId) + remaining.filter { it != selectedPlaceId })
            .distinct()
            .filter { it in activeIds }
            .joinToString("_")
    }
}
