package com.google.android.gms.internal.measurement

import app.notebook.NotebookArchive
import app.notebook.NotebookRepository
import app.util6.ArchiveUtils
import com.lp.diary.time.lock.application.LockTimeApplication
import com.lp.diary.time.lock.database.AppDatabase
import com.lp.diary.time.lock.feature.sync.CloudIndexParser
import java.io.File
import java.nio.file.Files

/**
 * The body of W1_2.W (SyncWorker, CloudSyncScheduler). W1_2 already compiles in src and this needs
 * the pending notebook classes, so it waits here; once they land W1_2 gets
 * `@JvmStatic internal fun W(remote: NotebookArchive, upload: (File, String) -> Any?) = NotebookPublish.publish(remote, upload)`.
 */
internal object NotebookPublish {

    /**
     * Merges the cloud's notebook list [remote] with the local notebooks (per uuid, the preferred
     * record wins), uploads the merged list through [upload] under the cloud file name and returns it.
     */
    @JvmStatic
    fun publish(remote: NotebookArchive, upload: (File, String) -> Any?): NotebookArchive {
        val context = LockTimeApplication.instance!!
        val local = NotebookRepository(AppDatabase.getInstance(context)).notebooks
        val merged = ArchiveUtils.mergeArchives(listOf(remote, local))
        val fileName = CloudIndexParser.noteBookSettings.b as String
        val tempDir = Files.createTempDirectory(".notebooks-publish-").toFile()
        val file = File(tempDir, fileName)
        try {
            file.writeText(merged.toJson())
            upload(file, fileName)
        } finally {
            file.delete()
            tempDir.delete()
        }
        return merged
    }
}
