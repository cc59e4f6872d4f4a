package app.notebook

import android.content.Context
import app.notebook.ui.ShelfCache
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** The notebook shelf's process-wide state: one [ShelfCache], the scope that refreshes it and the app context. */
object VideoPage {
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

    /** Deletes cover files whose key no longer belongs to any notebook on the shelf. */
    @JvmStatic
    fun trimCache(context: Context) {
        val cache = shelfCache ?: return
        val dir = cache.cacheDir ?: File(context.cacheDir, "NotebookShelf")
        val liveKeys = synchronized(cache.lock) { cache.keyIndex.values.toSet() }
        // Nothing is known yet about the current covers, so nothing can be called stale.
        if (liveKeys.isEmpty()) return
        dir.listFiles { file -> file.isFile && file.name.endsWith(".cover") }?.forEach { file ->
            if (liveKeys.none { file.name.endsWith("-$it.cover") }) file.delete()
        }
    }
}
