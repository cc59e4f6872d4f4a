package com.lp.diary.time.lock.feature.sync

import app.diary.sync.DiaryFileLock
import app.diary.sync.LiveAttachments
import app.diary.sync.LocalFileHelper
import app.notebook.ui.ExportTask
import com.lp.diary.time.lock.data.cloud.CloudSyncInfo
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Exports the body package of a local diary for upload (CloudSyncOperator's ADDED/UPDATED branch):
 * the diary folder is zipped, its pictures checked, into "D_" + the first 8 characters of its
 * uuid inside [workspace], a folder private to this upload, instead of the shared cache folder
 * that uploadLocalFile's own export writes to. Like that export it runs under the LiveAttachments
 * lock and the diary file lock, here on the IO dispatcher. Returns the package file.
 */
internal class BodyPackageExportTask(
    private val localDiary: CloudSyncInfo,
    private val diffData: DiaryDiffData,
    private val workspace: File,
) : suspend (CoroutineScope) -> File {
    override suspend fun invoke(scope: CoroutineScope): File = withContext(Dispatchers.IO) {
        val uuid = localDiary.uuid
        // An empty UUID throws before any package file is named.
        require(uuid.isNotEmpty()) { "Diary UUID must not be empty" }
        check(diffData.localDiary?.uuid == uuid) { "Exported diary is not the diff's local diary" }
        val source = File(LocalFileHelper.getDiaryDirectoryPath(uuid, true))
        val output = File(workspace, "D_" + uuid.take(8))
        synchronized(LiveAttachments) {
            synchronized(DiaryFileLock) {
                ExportTask(source, output, true).invoke()
            }
        } as File
    }
}
