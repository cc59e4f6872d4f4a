/*
 * Loads every diary summary through the application database's diary DAO and returns the list as
 * queried.
 */
package app.callbacks

import com.lp.diary.time.lock.database.AppDatabase
import com.lp.diary.time.lock.application.LockTimeApplication
import com.lp.diary.time.lock.database.table.Diary

internal class ListLoadCoroutine {
    suspend operator fun invoke(): List<Diary> {
        val diaries = AppDatabase.getInstance(LockTimeApplication.instance!!).diaryDao().getAllSummaries()
        return diaries
    }
}
