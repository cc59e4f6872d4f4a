/*
 * Unpacks one downloaded, password-protected diary zip into a staging directory and gets it
 * applied to the database by a mode-1 DiaryDbUpdater. With fromArchive set, the single root folder
 * of the archive is passed, along with the updater, to BackupRestorer.downloadDiary. Otherwise
 * this class extracts, validates and moves the files itself. It then parks the extracted copy and
 * the current diary folder under aliases, runs the updater on the alias, and renames the copy into
 * place. Both paths delete the staging directory in a finally block.
 */
package com.lp.diary.time.lock.feature.sync

import android.util.Log
import app.cache.AppCacheManager
import app.diary.sync.BackupRestorer
import app.diary.sync.LiveAttachments
import app.diary.sync.LocalFileHelper
import com.lp.diary.time.lock.application.LockTimeApplication
import com.lp.diary.time.lock.data.cloud.CloudDataError
import com.lp.diary.time.lock.data.cloud.CloudSyncInfo
import com.lp.diary.time.lock.data.cloud.DiarySyncRecord
import java.io.File
import logging.LogUtils.logWarning
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.progress.ProgressMonitor

class DiarySyncAction(
    private val fromArchive: Boolean,
    private val cloudInfo: CloudSyncInfo,
    private val zipFile: File,
    private val syncRecord: DiarySyncRecord?,
    siblingInfo: CloudSyncInfo?,
    private val context: DiaryDiffData,
) : Function0<Any?> {
    override fun invoke() {
        val updater = DiaryDbUpdater(cloudInfo, context, 1)
        if (fromArchive) {
            val uuid = cloudInfo.uuid
            val lastUpdateTime = cloudInfo.lastUpdateTime
            val localGuard = context.localDiary?.lastUpdateTime
            // Creating the staging directory needs the application instance to be set already.
            val stagingDir = AppCacheManager.createSyncStagingDir(LockTimeApplication.instance!!)
            try {
                // The archive is closed by use as soon as extraction finishes.
                ZipFile(zipFile, "<zip-password>".toCharArray()).use { it.extractAll(stagingDir.absolutePath) }
                val entries = requireNotNull(stagingDir.listFiles())
                // The archive must hold exactly one diary folder at its root
                require(entries.size == 1 && entries.single().isDirectory) { "Invalid diary ZIP root" }
                BackupRestorer.downloadDiary(uuid, entries.single(), lastUpdateTime, updater, syncRecord, localGuard)
            } finally {
                AppCacheManager.deleteStagingDir(stagingDir)
            }
        } else {
            val uuid = cloudInfo.uuid
            val startTime = System.currentTimeMillis()
            logWarning(
                "CloudDrive",
                "SyncDiag diaryUnzip start uuid:$uuid zip:${zipFile.absolutePath} exists:${zipFile.exists()} size:${if (zipFile.exists()) zipFile.length() else null}"
            )
            LocalFileHelper.resolveDiaryDirectory(uuid, true)
            val tempUnzipDir = AppCacheManager.createSyncStagingDir(LockTimeApplication.instance!!)
            try {
                val zipFile4j = ZipFile(zipFile, "<zip-password>".toCharArray())
                val progressMonitor = zipFile4j.progressMonitor
                try {
                    // With thread mode off, extractAll blocks, so the polling loop below normally
                    // finds the monitor READY at once and sleeps in 100 ms steps only if it is
                    // not.
                    zipFile4j.isRunInThread = false
                    val extractStart = System.currentTimeMillis()
                    logWarning(
                        "CloudDrive",
                        "SyncDiag diaryUnzip extractStart uuid:$uuid target:${tempUnzipDir.absolutePath}"
                    )
                    // 开始解压文件
                    zipFile4j.extractAll(tempUnzipDir.absolutePath)
                    while (progressMonitor.state != ProgressMonitor.State.READY) {
                        Thread.sleep(100L)
                    }
                    logWarning(
                        "CloudDrive",
                        "SyncDiag diaryUnzip extractEnd uuid:$uuid elapsedMs:${System.currentTimeMillis() - extractStart} result:${progressMonitor.result}"
                    )
                } catch (exception: Exception) {
                    val content =
                        "SyncDiag diaryUnzip extractError uuid:$uuid elapsedMs:${System.currentTimeMillis() - startTime}"
                    Log.e(
                        "CloudDrive",
                        "${Thread.currentThread().name}:$content localizedMessage:${exception.localizedMessage}"
                    )
                    // Any extraction exception is logged with the time elapsed since the whole
                    // unzip began, then rethrown wrapped as CloudDiaryUnzipException.
                    throw CloudDataError.CloudDiaryUnzipException(exception)
                }
                val result = progressMonitor.result
                // Extraction can return without throwing yet report a result other than SUCCESS,
                // such as ERROR or CANCELLED. That result also fails, with no cause attached.
                if (result != ProgressMonitor.Result.SUCCESS) {
                    Log.e("CloudDrive", "${Thread.currentThread().name}:SyncDiag diaryUnzip failed uuid:$uuid result:$result")
                    throw CloudDataError.CloudDiaryUnzipException()
                }

                // The first entry at the staging root is taken as the extracted diary folder.
                val unzipDir = requireNotNull(tempUnzipDir.listFiles())[0]
                LiveAttachments.validateLiveAttachments(unzipDir, null)

                val unzipingDir = File(getUnzippingDiaryPath(uuid))
                // An existing unzipping folder is emptied so that leftovers from an earlier run
                // don't mix with this extraction; otherwise the folder is created.
                if (unzipingDir.exists()) {
                    if (unzipingDir.exists()) {
                        for (child in unzipingDir.listFiles().orEmpty()) {
                            deleteFile(child)
                        }
                    }
                } else {
                    unzipingDir.mkdirs()
                }
                val moveStart = System.currentTimeMillis()
                logWarning(
                    "CloudDrive",
                    "SyncDiag diaryUnzip moveStart uuid:$uuid from:${unzipDir.absolutePath} to:${unzipingDir.absolutePath}"
                )
                // The files are moved out of staging, since the staging directory is deleted in
                // finally.
                moveFiles(unzipDir.absolutePath, unzipingDir.absolutePath)
                logWarning(
                    "CloudDrive",
                    "SyncDiag diaryUnzip moveEnd uuid:$uuid elapsedMs:${System.currentTimeMillis() - moveStart}"
                )
                logWarning("CloudDrive", "已将解压缩的文件都移动到了 unziping文件夹下 ${unzipingDir.absolutePath}")

                // Park both the extracted copy and the current diary folder under aliases while the database is updated
                val aliasDir = File(getUnzippingAliasPath(uuid))
                renameFolder(unzipingDir, aliasDir)
                logWarning("CloudDrive", "已经把原本的解压中文件夹改为了别名 $aliasDir")
                val diaryDir = File(getDiaryRootPath() + File.separator + uuid)
                val diaryAliasPath = getDiaryAliasPath(uuid)
                // The live folder is parked only if it exists; a diary that has never been stored
                // locally has none.
                if (diaryDir.exists()) {
                    renameFolder(diaryDir, File(diaryAliasPath))
                }
                logWarning("CloudDrive", "在进行数据库操作前，已经把原本的文件夹改为了别名 $diaryAliasPath")
                logWarning("CloudDrive", "SyncDiag diaryUnzip dbCallbackStart uuid:$uuid")
                // The database is updated from the alias folder. If this throws, the renames below
                // don't run, and both folders stay under their aliases.
                updater.invoke(aliasDir)
                logWarning("CloudDrive", "SyncDiag diaryUnzip dbCallbackEnd uuid:$uuid")
                // Once the update succeeds, the extracted copy takes the diary folder name and the
                // parked previous folder is deleted.
                renameToDiaryFolder(aliasDir, uuid)
                deleteFolder(File(diaryAliasPath))
                logWarning("CloudDrive", "数据库操作完了，把解压的文件改为正式名称，同时删除了别名文件夹")
                logWarning(
                    "CloudDrive",
                    "SyncDiag diaryUnzip end uuid:$uuid elapsedMs:${System.currentTimeMillis() - startTime}"
                )
            } finally {
                // Cleanup runs whether extraction, the move or the database step succeeded or
                // threw.
                AppCacheManager.deleteStagingDir(tempUnzipDir)
            }
        }
    }
}
