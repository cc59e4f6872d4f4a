package app.notebook

import androidx.room.CoroutinesRoom
import app.feature.AppBridge
import java.util.concurrent.Callable
import app.mood2.MoodFlowCollector
import com.lp.diary.time.lock.feature.notebook.NotebookQuickAddActivity

class NotebookQuickAddCoroutine(
    private val activity: NotebookQuickAddActivity,
) {
    suspend fun run() {
        val database = AppBridge.getDatabase()
        // The Diary table is observed (as feature/tag/label/TagLabChanges observes TagLab): every
        // change emits the active diaries again and refreshes the quick-add search.
        val showLock = CoroutinesRoom.createFlow(database, false, arrayOf("Diary"), Callable { database.diaryDao().getActiveSummariesDesc() })
        // No dispatcher switch is made, so the database call runs on the caller's context.
        val updateIconHandler = MoodFlowCollector(1, activity)
        showLock.collect(updateIconHandler)
    }
}
