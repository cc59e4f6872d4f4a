/*
 * Deletes one mood inside a database transaction and reports the outcome. On success it marks the
 * activity's mood list as changed, logs and shows a toast; on any exception it logs and runs
 * DeleteMoodFailedJob on the main thread.
 */
package app.mood2

import android.util.Log
import androidx.work.impl.model.f
import app.feature.AppBridge
import app.toast.ToastHelper
import com.lp.diary.time.lock.feature.mood.MoodManageActivity
import app.diary.model.MoodInfo
import app.diary.content.MoodDeleteTransaction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DeleteMoodJob(
    private val activity: MoodManageActivity,
    private val mood: MoodInfo
) : suspend (CoroutineScope) -> Unit {
    /** The form launched as a coroutine block; the third argument is not used. */
    constructor(activity: MoodManageActivity, mood: MoodInfo, @Suppress("UNUSED_PARAMETER") unused: Any?) : this(activity, mood)

    /**
     * Lets an instance be passed directly as a coroutine block; the scope is ignored and all work
     * happens in run.
     */
    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        try {
            val database = AppBridge.getDatabase()
            val dao = database.moodDataAccess()
            // The transaction's result is cast to Boolean, so a false result skips the flag, log
            // and toast, and nothing else reports it.
            val success = database.runInTransaction(MoodDeleteTransaction(dao, 1, mood)) as Boolean
            if (success) {
                // Set only after a confirmed delete, so the activity can tell its moods were
                // modified.
                activity.moodsChanged = true
                val logMsg = "删除心情成功: " + mood.name + ", uuid: " + mood.uuid
                Log.i("MoodManageActivity", Thread.currentThread().getName() + ":" + logMsg)
                ToastHelper.showError(f.k(2131952006), false)
            }
        } catch (e: Exception) {
            val error = "删除心情失败: " + e.message
            Log.e("MoodManageActivity", Thread.currentThread().getName() + ":" + error + " localizedMessage:null")
            // Only the failure path switches to the main thread before running its follow-up job.
            withContext(Dispatchers.Main) {
                DeleteMoodFailedJob().run()
            }
        }
    }
}
