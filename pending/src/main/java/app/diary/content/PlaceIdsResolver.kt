package app.diary.content

import app.notebook.DiaryNotebookTask
import com.lp.diary.time.lock.feature.location.LocationDraftChange
import com.lp.diary.time.lock.feature.location.LocationRepository
import com.lp.diary.time.lock.feature.location.NamedPlace
import java.util.UUID
import java.util.concurrent.Callable

/**
 * Returns the diary's place ids joined by '_', with the selected place first, then the other
 * current ids, keeping only active places.
 */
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
            val snapshot = selection.snapshot
            // An invalid snapshot fails with IllegalArgumentException.
            require(snapshot.isValid())
            val name = selection.name?.trim()?.takeIf { it.isNotEmpty() }
            val address = snapshot.address
            val placeId = selection.placeId
            if (placeId != null) {
                // Ids are joined with '_', so an id containing '_' would be read back as several
                // ids.
                require(!placeId.isBlank() && '_' !in placeId)
                val place = database.locationDao().findById(placeId)
                // A missing or deleted place leaves selectedPlaceId null.
                if (place != null && !place.isDeleted) {
                    val updateExisting = change.updateExisting
                    // A name is taken only when updating and the stored place has none.
                    val newName = if (updateExisting && place.displayName().isBlank()) selection.displayName() else null
                    if (!newName.isNullOrBlank()) {
                        val sameNamed = locationRepository.findPlacesNamed(newName, place.id, snapshot)
                        // Several places with that name are ambiguous; exactly one is reused
                        // instead of the given id.
                        if (sameNamed.size > 1) {
                            throw IllegalStateException("Choose the existing place before saving")
                        }
                        val existing = sameNamed.firstOrNull()
                        if (existing != null) {
                            selectedPlaceId = existing.id
                            return@resolve
                        }
                    }
                    if (updateExisting) {
                        val stored = place.snapshot
                        // A stored place without an address takes the one found at the same coordinates.
                        val updated = if (stored.address.isNullOrBlank() && !address.isNullOrBlank() &&
                            stored.hasCoordinates() &&
                            stored.latitude == snapshot.latitude &&
                            stored.longitude == snapshot.longitude &&
                            stored.coordinateType == snapshot.coordinateType
                        ) {
                            place.copy(
                                snapshot = stored.copy(
                                    address = LocationRepository.fillBlank(stored.address, address),
                                    country = LocationRepository.fillBlank(stored.country, snapshot.country),
                                    province = LocationRepository.fillBlank(stored.province, snapshot.province),
                                    city = LocationRepository.fillBlank(stored.city, snapshot.city),
                                    district = LocationRepository.fillBlank(stored.district, snapshot.district),
                                    street = LocationRepository.fillBlank(stored.street, snapshot.street),
                                ),
                            )
                        } else {
                            place
                        }
                        if (updated != place) {
                            database.locationDao().upsert(
                                updated.copy(
                                    updatedAt = maxOf(System.currentTimeMillis(), Math.addExact(place.updatedAt, 1L)),
                                ),
                            )
                        }
                    }
                    selectedPlaceId = placeId
                }
            } else {
                // A new place needs a name, an address or coordinates.
                require(name != null || !address.isNullOrBlank() || snapshot.hasCoordinates())
                val result = database.runInTransaction(DiaryNotebookTask(selection, locationRepository, false, snapshot))
                if (result.conflicts.isNotEmpty()) {
                    throw IllegalStateException("Choose the existing place before saving")
                }
                // With no match, a place with a random UUID is stored and selected.
                selectedPlaceId = result.match?.placeId ?: UUID.randomUUID().toString().also { newId ->
                    database.locationDao().upsert(
                        NamedPlace(newId, name, selection.snapshot, updatedAt = System.currentTimeMillis()),
                    )
                }
            }
        }
        val activeIds = locationRepository.activePlaces().map { it.id }.toSet()
        val replacedId = change.previousPlaceId ?: DiarySyncUtils.splitIds(originalPlaceIds).firstOrNull()
        val currentIds = DiarySyncUtils.splitIds(currentPlaceIds)
        val replacedPlace = replacedId?.let { database.locationDao().findById(it) }
        // A deleted replaced place is removed by id; otherwise the first current id counts as
        // replaced. For example, current "a_b_c" with "x" selected gives "x_b_c".
        val remaining = if (replacedPlace != null && replacedPlace.isDeleted) {
            currentIds.filter { it != replacedId }
        } else {
            currentIds.drop(1)
        }
        return (listOfNotNull(selectedPlaceId) + remaining.filter { it != selectedPlaceId })
            .distinct()
            .filter { it in activeIds }
            .joinToString("_")
    }
}
