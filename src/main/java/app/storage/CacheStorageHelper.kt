package app.storage

import android.content.Context
import app.teltador.TempFiles
import java.io.File

/**
 * The daily clean's part for the media picker's staging area (cache/channel-picker): batch
 * directories an import left behind. Only directories with a UUID name that no running import
 * holds (TempFiles.stagedDirectories) and that are older than TempFiles.MAX_AGE_MILLIS go.
 */
object CacheStorageHelper {

    @JvmStatic
    fun cleanUp(context: Context) {
        val root = File(context.cacheDir, "channel-picker")
        val now = System.currentTimeMillis()
        // The same lock as staging and release, so a batch being created or released is never
        // half deleted.
        synchronized(TempFiles) {
            root.listFiles().orEmpty().forEach { dir ->
                if (!dir.isDirectory || !TempFiles.UUID_PATTERN.matches(dir.name)) return@forEach
                if (dir.canonicalFile in TempFiles.stagedDirectories) return@forEach
                if (now - dir.lastModified() < TempFiles.MAX_AGE_MILLIS) return@forEach
                TempFiles.deleteRecursively(dir)
            }
        }
    }
}
