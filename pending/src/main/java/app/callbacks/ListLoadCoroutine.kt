package app.callbacks

import app.database.AppDatabase
import com.lp.diary.time.lock.database.table.Diary

internal class ListLoadCoroutine {
    suspend operator fun invoke(): List<Diary> {
        // Returns every diary row, with no filtering or paging here.
        val diaries = AppDatabase.getInstance().dao().queryAll()
        return diaries
    }
}
