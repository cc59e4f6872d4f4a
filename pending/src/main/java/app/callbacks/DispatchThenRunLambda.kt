package app.callbacks

import app.bridge2.DiaryDaoImpl
import app.feature.AppBridge
import app.sticker.CursorColumns
import com.lp.diary.time.lock.application.LockTimeApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Reloads the cached cursors on the IO dispatcher, then runs the callback. */
class DispatchThenRunLambda(private val callback: PreviewActions) {
  /**
   * Refreshes [CursorColumns.cache] from the repository on [Dispatchers.IO]
   * and invokes the callback once that has finished.
   */
  suspend fun run() {
    withContext(Dispatchers.IO) {
      LockTimeApplication.instance
      // A non-DiaryDaoImpl repository throws here, so the cache is not replaced and the callback
      // never runs.
      CursorColumns.cache = (AppBridge.getInstance().getCursorRepository() as DiaryDaoImpl).getCursors()
    }
    // Runs on the caller's context after the IO block returns, so the callback sees the new cache.
    callback()
  }
}
