package app.callbacks

import app.bridge2.DiaryDaoImpl
import app.feature.AppBridge
import app.sticker.CursorColumns
import com.lp.diary.time.lock.application.LockTimeApplication
import com.lp.diary.time.lock.database.table.Diary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Reloads the preview screen's diaries on the IO dispatcher, then runs the callback. */
class ReloadDiariesThenRun(private val callback: PreviewActions) {
  /**
   * Refreshes [CursorColumns.preloadedDiaries] from the database on [Dispatchers.IO]
   * and invokes the callback once that has finished.
   */
  suspend fun run() {
    withContext(Dispatchers.IO) {
      LockTimeApplication.instance
      // A non-DiaryDaoImpl dao throws here, so the cache is not replaced and the callback
      // never runs.
      CursorColumns.preloadedDiaries = (AppBridge.getDatabase().diaryDao() as DiaryDaoImpl).getAllSummaries() as List<Diary>
    }
    // Runs on the caller's context after the IO block returns, so the callback sees the new cache.
    callback()
  }
}
