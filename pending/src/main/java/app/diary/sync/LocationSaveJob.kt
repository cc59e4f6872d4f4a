/*
 * Applies a location change to the diary's uuid through the editor view model's location manager,
 * using the location carried by the EditorCommit. The call runs on Dispatchers.Main.immediate, so
 * it executes at once when already on the main thread and is dispatched there otherwise.
 */
package app.diary.sync

import app.diary.content.EditorCommit
import app.ad.DiaryEditorViewModel
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.location.LocationDraftChange
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LocationSaveJob(
    private val presenter: DiaryDraftSaver,
    private val diary: Diary,
    private val locationChange: LocationDraftChange,
    private val editorCommit: EditorCommit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val locationManager = (presenter.viewModel as DiaryEditorViewModel).locationManager
        val id = diary.uuid
        withContext(Dispatchers.Main.immediate) {
            locationManager.applyLocationChange(locationChange, id, editorCommit.location)
        }
    }
}
