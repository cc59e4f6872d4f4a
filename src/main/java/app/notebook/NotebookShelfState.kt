package app.notebook

import android.content.Context
import app.notebook.ui.CoverCacheCleaner
import app.notebook.ui.ShelfCache
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/** The notebook shelf's process-wide state: one [ShelfCache], the scope that refreshes it and the app context. */
object NotebookShelfState {
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Volatile
    var shelfCache: ShelfCache? = null
        private set

    @Volatile
    var appContext: Context? = null
        private set

    /** The shared shelf cache, created on first use with its cover files under cacheDir/NotebookShelf. */
    @JvmStatic
    fun getShelfCache(context: Context): ShelfCache = synchronized(this) {
        shelfCache ?: context.applicationContext.let { app ->
            ShelfCache(app, File(app.cacheDir, "NotebookShelf")).also {
                appContext = app
                shelfCache = it
            }
        }
    }

    @JvmStatic
    fun createShelfCache(context: Context): ShelfCache = getShelfCache(context)

    /** Deletes cached cover files that no longer belong to a notebook on the shelf, off the caller's thread. */
    @JvmStatic
    fun trimCache(context: Context) {
        val cache = shelfCache ?: return
        scope.launch { CoverCacheCleaner.trim(cache) }
    }
}
