/*
 * Stores a new mood order by running a reorder transaction with the given list, the database and
 * the current time. The activity is flagged as changed and a success count is logged only when no
 * exception is thrown. Any exception is logged, and the caller gets no other signal.
 */
package app.mood2

import android.util.Log
import app.batch.ReorderTransaction
import com.lp.diary.time.lock.feature.mood.MoodManageActivity
import app.feature.AppBridge

class ReorderMoodsJob(
    private val activity: MoodManageActivity,
    private val moods: ArrayList<String>
) {
    suspend fun run() {
        try {
            val database = AppBridge.getDatabase()
            // One timestamp is taken before the transaction and passed in, so all rows updated in
            // this batch share the same time value.
            val currentTime = System.currentTimeMillis()
            database.runInTransaction(ReorderTransaction(moods, database, currentTime, 1))
            // Reached only if the transaction did not throw, so a failed reorder leaves the flag
            // untouched.
            activity.moodsChanged = true
            val logMsg = "批量更新心情排序成功，共" + moods.size + "条"
            Log.i("MoodManageActivity", Thread.currentThread().getName() + ":" + logMsg)
        } catch (e: Exception) {
            val error = "批量更新心情排序失败: " + e.message
            Log.e("MoodManageActivity", Thread.currentThread().getName() + ":" + error + " localizedMessage:null")
        }
    }
}
