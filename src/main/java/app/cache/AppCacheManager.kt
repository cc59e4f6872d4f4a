/*
 * Deletes stale app files at two points: a daily sweep over the cache, files and external cache
 * directories, and a narrower sweep after a cloud sync. Both entry points switch to the
 * application context and pass directories to shared helpers. Those helpers go through a
 * directory's direct children and delete whole subtrees in one of three ways: all of them, those
 * past an age limit, or those a predicate accepts. Two shared counters keep the daily sweep away
 * from folders still in use. activeSyncSessions goes up in createSyncStagingDir and down in
 * deleteStagingDir, so each returned staging directory needs one matching delete call.
 * activeOperations goes up in beginOperation and is read under the object's lock. An exception in
 * either sweep is caught and logged, not rethrown.
 */
package app.cache

import android.app.Application
import android.content.Context
import app.common.util.AppContextProvider
import app.storage.CacheStorageHelper
import app.util.Helpers
import cache.search.DriveCache
import com.lp.diary.time.lock.feature.backup.BackupCallback
import com.lp.diary.time.lock.feature.sync.CloudDispatchFunction
import java.io.File
import java.io.IOException
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

object AppCacheManager {

    // ---------------- 基础常量 ----------------
    @JvmField
    val backupDirNameRegex = Regex("^D_[0-9a-fA-F]{8}-[0-9a-fA-F]{32}$")
    @JvmField
    val reviewDirNameRegex = Regex("^Review_[0-9a-f]{8}-[0-9a-fA-F]{32}$")
    @JvmField
    val hexUuidRegex = Regex("^[0-9a-fA-F]{32}$")
    @JvmField
    val syncFileNames = listOf(
        "SyncInfoList", "SyncInfoList-v9", "LabTagList", "TemplateList",
        "NoteBookSettings", "DiaryLocations", "HeadInfo", "MoodList"
    )

    @JvmField
    val calendarThumbMaxAgeMillis = TimeUnit.DAYS.toMillis(366)
    @JvmField
    val exportDirMaxAgeMillis = TimeUnit.HOURS.toMillis(24)
    @JvmField
    val teltaDorMaxAgeMillis = TimeUnit.HOURS.toMillis(24)
    @JvmField
    val unzipSessionMaxAgeMillis = TimeUnit.HOURS.toMillis(24)

    // ---------------- 防污染状态 ----------------
    @JvmField
    val isCleaning = AtomicBoolean(false)
    @JvmField
    val activeSyncSessions = AtomicInteger(0)
    @JvmField
    val activeOperations = AtomicInteger(0)

    // ============================================================
    // 对外公开方法
    // ============================================================

    /** 每日清理 */
    @JvmStatic
    fun cleanDailyCache(context: Context) {
        val ctx = context.applicationContext
        // One try block wraps every step, so an exception skips all remaining steps of this run
        // and is only logged.
        try {
            // 清理日历缩略图
            cleanCalendarThumbs(ctx)

            // 清理缩略图数据目录
            clearDirContents(File(AppContextProvider.getApplication().filesDir.absolutePath + File.separator + "ThumbData"))

            // 清理导出目录
            deleteFilesOlderThan(File(ctx.cacheDir, "exportDir"), exportDirMaxAgeMillis)
            deleteFilesOlderThan(File(ctx.cacheDir, "bmpSeqDir"), exportDirMaxAgeMillis)
            deleteFilesOlderThan(File(ctx.cacheDir, "bmpShareDir"), exportDirMaxAgeMillis)
            // The zero check and the deletion hold the same monitor that the @Synchronized
            // beginOperation takes, so no operation can register between the check and the delete.
            synchronized(this) {
                if (activeOperations.get() == 0) {
                    deleteFilesOlderThan(File(ctx.cacheDir, "diaryTeltaDorDir"), teltaDorMaxAgeMillis)
                }
            }
            CacheStorageHelper.cleanUp(ctx)

            // 清理同步会话残留
            if (activeSyncSessions.get() <= 0) {
                // Age is judged by each session folder's own modification time, not by the files
                // inside it.
                deleteFilesOlderThan(File(ctx.filesDir, SYNC_UNZIP_SESSIONS_DIR), unzipSessionMaxAgeMillis)
            }

            // 清理带应用名标签的缓存目录
            cleanLabelledCache(ctx)

            // 清理外部缓存目录
            deleteMatching(ctx.externalCacheDir, CloudDispatchFunction(24))
        } catch (e: Exception) {
            val content = "cleanDailyCache failed: ${e.message}"
            Helpers.log(Thread.currentThread().name, ":", content, " localizedMessage:null", "AppCacheManager")
        }
    }

    /** 云同步后清理 */
    @JvmStatic
    fun cleanAfterCloudSync(context: Context) {
        val ctx = context.applicationContext
        try {
            // Unlike the daily sweep, these deletions ignore age and both counters.
            clearDirContents(File(ctx.cacheDir, "zipDir"))
            clearDirContents(File(ctx.cacheDir, "unzipDir"))
            deleteMatching(ctx.cacheDir, CloudDispatchFunction(25))
            DriveCache.cacheMap.clear()
        } catch (e: Exception) {
            val content = "cleanAfterCloudSync failed: ${e.message}"
            Helpers.log(Thread.currentThread().name, ":", content, " localizedMessage:null", "AppCacheManager")
        }
    }

    // ============================================================
    // 云同步staging目录
    // ============================================================

    /**
     * 为一次云同步下载/解压分配独立的staging目录。
     */
    @JvmStatic
    @Throws(IOException::class)
    fun createSyncStagingDir(context: Application): File {
        // This is the same folder name as SYNC_UNZIP_SESSIONS_DIR, so the daily sweep's age check
        // also reaches abandoned sessions.
        val baseDir = File(context.applicationContext.filesDir, "cloud_sync_unzip_sessions")
        val dir = File(baseDir, UUID.randomUUID().toString())
        // The counter rises before mkdirs and is rolled back if mkdirs fails, so a thrown
        // IOException leaves the count unchanged and only a returned directory needs
        // deleteStagingDir.
        activeSyncSessions.incrementAndGet()
        if (!dir.mkdirs()) {
            activeSyncSessions.decrementAndGet()
            throw IOException("Cannot create cloud sync staging directory: ${dir.absolutePath}")
        }
        return dir
    }

    /** 清空目录内所有文件和子目录，保留目录本身 */
    @JvmStatic
    fun clearDirContents(dir: File) {
        // A missing directory is a no-op; a null from listFiles, meaning not a directory or an I/O
        // error, is skipped as well.
        if (!dir.exists()) return
        dir.listFiles()?.forEach { deleteRecursively(it) }
    }

    // ============================================================
    // 操作计数
    // ============================================================

    /** 标记一个正在进行的操作，cleanDailyCache 会跳过其使用的目录 */
    @Synchronized
    fun beginOperation() { activeOperations.incrementAndGet() }

    /** 删除一次同步的staging目录，会自动减少活跃会话计数 */
    @JvmStatic
    fun deleteStagingDir(dir: File) {
        try {
            // This resolves to Kotlin's File.deleteRecursively extension, not this object's
            // one-argument helper; its Boolean result is ignored.
            dir.deleteRecursively()
        } finally {
            // The decrement sits in finally, so the session is released even if the deletion
            // throws.
            activeSyncSessions.decrementAndGet()
        }
    }

    // ============================================================
    // 辅助方法
    // ============================================================

    /** 递归删除空的子目录 */
    @JvmStatic
    fun deleteEmptySubdirs(dir: File) {
        // Works post-order: children are cleaned first, so a chain of empty folders a/b/c
        // collapses bottom-up in one call. The top directory itself is kept.
        dir.listFiles()?.forEach { child ->
            if (child.isDirectory) {
                deleteEmptySubdirs(child)
                // 删除后子目录变空也要删除
                if (child.listFiles()?.isEmpty() != false) {
                    child.delete()
                }
            }
        }
    }

    /** 删除目录下最后修改时间超过 maxAgeMillis 的文件 */
    @JvmStatic
    fun deleteFilesOlderThan(dir: File, maxAgeMillis: Long) {
        if (!dir.exists()) return
        val now = System.currentTimeMillis()
        // Only direct children are aged; a matching child directory is removed with all its
        // contents, whatever their own times.
        dir.listFiles()?.forEach { file ->
            val mtime = file.lastModified()
            // An mtime of 0 (missing or unreadable file) is skipped. With a 24 h limit, a file
            // changed 25 h ago gives 90,000,000 > 86,400,000 and is deleted.
            if (mtime > 0 && (now - mtime) > maxAgeMillis) {
                deleteRecursively(file)
            }
        }
    }

    /** 递归删除文件或目录树 */
    @JvmStatic
    fun deleteRecursively(file: File) {
        // Children go first because File.delete cannot remove a non-empty directory. Failures are
        // ignored, so part of a tree may remain.
        if (file.isDirectory) {
            file.listFiles()?.forEach { deleteRecursively(it) }
        }
        file.delete()
    }

    /** 按应用名标签清理缓存目录 */
    @JvmStatic
    fun cleanLabelledCache(context: Context) {
        // Spaces are stripped from the app's display label, so the label "My App" gives the prefix
        // "MyApp_".
        val label = AppContextProvider.getApplication().applicationInfo
            .loadLabel(AppContextProvider.getApplication().packageManager).toString()
            .replace(" ", "")
        val prefix = label + "_"
        deleteMatching(context.cacheDir, BackupCallback(prefix, 4))
    }

    /** 删除目录中满足条件的文件和子目录 */
    @JvmStatic
    fun deleteMatching(dir: File?, predicate: (Any?) -> Any?) {
        // A null directory is accepted because externalCacheDir can be null when external storage
        // is unavailable.
        if (dir == null || !dir.exists()) return
        dir.listFiles()?.forEach { file ->
            if (predicate(file) == true) deleteRecursively(file)
        }
    }

    /** 递归收集目录下所有文件和子目录 */
    @JvmStatic
    fun listAllFiles(dir: File): ArrayList<File> {
        val list = ArrayList<File>()
        // Works pre-order: each directory is listed before its contents, giving a, a/x, b.
        dir.listFiles()?.forEach { file ->
            list.add(file)
            if (file.isDirectory) list.addAll(listAllFiles(file))
        }
        return list
    }

    /** 清理日历缩略图缓存（删除超过366天的文件） */
    @JvmStatic
    fun cleanCalendarThumbs(context: Context) {
        val ctx = context.applicationContext
        val dir = File(ctx.cacheDir, "calendarThumbDir")
        if (!dir.exists()) return
        val now = System.currentTimeMillis()
        // Unlike deleteFilesOlderThan, each file at any depth is aged on its own and directories
        // are only pruned afterwards. A lastModified of 0 gives a huge difference, so such files
        // count as old.
        for (file in listAllFiles(dir)) {
            if (file.isFile && (now - file.lastModified()) > calendarThumbMaxAgeMillis) {
                file.delete()
            }
        }
        deleteEmptySubdirs(dir)
    }

    /**
     * This matches the literal in createSyncStagingDir, so both name one folder.
     */
    private const val SYNC_UNZIP_SESSIONS_DIR = "cloud_sync_unzip_sessions"
}
