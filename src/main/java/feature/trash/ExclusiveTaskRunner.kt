package feature.trash

import com.lp.diary.time.lock.feature.trash.RecycleBinActivity

/**
 * Runs one recycle-bin task and clears the screen's isProcessing flag when it ends, so the next
 * tap can start another.
 */
class ExclusiveTaskRunner(private val task: Any, private val activity: RecycleBinActivity) {
    suspend fun invoke() {
        try {
            when (task) {
                is RestoreSelectedTask -> task.invoke()
                is DeleteSelectedTask -> task.invoke()
                is ClearLogsTask -> task.invoke()
            }
        } finally {
            activity.isProcessing = false
        }
    }
}
