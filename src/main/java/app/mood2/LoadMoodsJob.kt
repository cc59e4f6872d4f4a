/*
 * Collects the database's active-mood flow into a type-0 MoodFlowCollector; run suspends while the
 * flow keeps emitting.
 */
package app.mood2

import com.lp.diary.time.lock.feature.mood.MoodManageActivity
import app.feature.AppBridge

class LoadMoodsJob(private val activity: MoodManageActivity) {
    suspend fun run() {
        val database = AppBridge.getDatabase()
        database.moodDataAccess().observeActiveMoods().collect(MoodFlowCollector(0, activity))
    }
}
