package tags

import app.ad.DiaryEditorViewModel
import app.diary.model.TagLab
import com.lp.diary.time.lock.application.LockTimeApplication
import com.lp.diary.time.lock.database.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object TagServices {
    /**
     * Stores the tags created in the tag panel, then gives the diary being edited the selected
     * tag ids. The names of the new tags are known to the diary's tag data before the ids are set.
     */
    suspend fun saveTags(newItems: List<TagLab>, selectedIds: List<String>, model: DiaryEditorViewModel) {
        val all = withContext(Dispatchers.IO) {
            val dao = AppDatabase.getInstance(LockTimeApplication.instance!!).entryDao()
            newItems.forEach { dao.insert(it) }
            dao.getAll()
        }
        model.saveTracker.updateLabMap(all)
        model.saveTracker.setLabIds(selectedIds, model)
    }
}
