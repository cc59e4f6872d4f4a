/*
 * Loads the status-two diary summaries from the DAO on the IO dispatcher. Back on the caller's
 * context, it replaces the adapter's list with them and redraws every row.
 */
package feature.trash

import app.bridge2.DiaryDaoImpl
import com.lp.diary.time.lock.feature.trash.RecycleBinActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TrashAdapterRefresher(private val activity: RecycleBinActivity) {
    suspend fun invoke() {
        val diaries = withContext(Dispatchers.IO) {
            (activity.repository as DiaryDaoImpl).getSummariesWithStatusTwo()
        }
        activity.adapter.diaries = diaries
        activity.adapter.notifyDataSetChanged()
    }
}
