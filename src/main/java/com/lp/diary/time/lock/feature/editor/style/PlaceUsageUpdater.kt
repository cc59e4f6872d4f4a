/*
 * Counts how many distinct diaries reference a place, reading the location diary table on the IO
 * dispatcher. It then clears the dialog's busy state and switches the panel to the DELETE screen.
 * Any other failure clears the busy state and shows a form error instead. PlaceUsageUpdater wraps
 * this call as a suspend block and ignores the scope it receives.
 */
package com.lp.diary.time.lock.feature.editor.style

import com.lp.diary.time.lock.feature.location.LocationDiaryReference
import com.lp.diary.time.lock.feature.location.NamedPlace
import locator.ServiceLocator
import converter.IdListConverter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun LocationPickerPanel.updatePlaceUsage(place: NamedPlace) {
    try {
        // Number of distinct diaries that reference the place.
        deleteCount = withContext(Dispatchers.IO) {
            val placeId = place.uuid
            // Loads every row and parses each placeIds list in memory, keeping rows whose ids
            // contain this place's uuid.
            val diaries = ServiceLocator.locationRepository().database.locationDiaryDao().getAll()
                .filter { placeId in IdListConverter.parseIds(it.placeIds) }
            val diaryIds = diaries.map(LocationDiaryReference::uuid).distinct()
            diaryIds.size
        }
        dialog.setBusy(false)
        changeMode(DiaryScreen.DELETE)
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        dialog.setBusy(false)
        showFormError()
    }
}

/** The place-usage count as a coroutine block, launched from a place row's delete action. */
internal class PlaceUsageUpdater(
    private val panel: LocationPickerPanel,
    private val place: NamedPlace,
    @Suppress("unused") private val completion: Any?,
) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) = panel.updatePlaceUsage(place)
}
