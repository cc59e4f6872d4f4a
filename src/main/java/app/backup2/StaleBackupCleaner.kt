/*
 * Deletes leftover entries in noBackupFilesDir/local-backup for a worker's operation. The entry
 * named by the operation id is kept. So is the folder holding the file saved through
 * LocalBackupManager.saveGeneratedFile.
 */
package app.backup2

import com.lp.diary.time.lock.feature.backup.foreground.LocalBackupWorker
import java.io.File

class StaleBackupCleaner(
    private val worker: LocalBackupWorker,
    private val state: LocalBackupState
) {
    // Removes working entries older than one day, except the active operation and the generated file's folder.
    suspend operator fun invoke() {
        val operationId = state.id
        val context = worker.applicationContext
        val file = LocalBackupManager.getGeneratedFile(context)
        val parentFile = file?.parentFile
        val backupDir = File(context.noBackupFilesDir, "local-backup")
        backupDir.mkdirs()
        // listFiles returns null when the path is not a readable directory, and then nothing is
        // deleted.
        val listFiles = backupDir.listFiles() ?: return
        val filterTo = ArrayList<File>()

        for (file in listFiles) {
            if (file.name != operationId &&
                file != parentFile &&
                System.currentTimeMillis() - file.lastModified() > 86_400_000L
            ) {
                filterTo.add(file)
            }
        }
        // Matches are collected first and deleted afterwards; deleteRecursively also removes a
        // folder's contents.
        for (file in filterTo) {
            file.deleteRecursively()
        }
    }
}
