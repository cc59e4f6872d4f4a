package app.notebook

import app.feature.AppBridge
import app.mood2.MoodFlowCollector
import com.lp.diary.time.lock.feature.notebook.NotebookQuickAddActivity

class NotebookQuickAddCoroutine(
    private val activity: NotebookQuickAddActivity,
) {
    suspend fun run() {
        val showLock = AppBridge.getApplication().getDatabase().shouldShowLock()
        // No dispatcher switch is made, so the database call runs on the caller's context.
        val updateIconHandler = MoodFlowCollector(1, activity)
        showLock.updateData(updateIconHandler)
    }
}
