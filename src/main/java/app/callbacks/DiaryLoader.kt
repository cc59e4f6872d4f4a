/*
 * Fetches the first diary with the given uuid from the app database's diary DAO, or null when none
 * matches.
 */
package app.callbacks

import app.bridge2.DiaryRepository
import app.feature.AppBridge
import com.lp.diary.time.lock.database.table.Diary

class DiaryLoader(private val uuid: String) {
    suspend fun load(): Diary? =
        DiaryRepository
            .queryByUuid(
                AppBridge
                    .getDatabase()
                    .diaryDao(),
                uuid,
            )
            .firstOrNull()
}
