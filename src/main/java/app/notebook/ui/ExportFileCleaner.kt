/*
 * Removes stale leftovers from the notebook export folders under the no-backup directory, scanning
 * each folder at most once per process. Requesting either folder cleans it first. Only entries
 * last modified before this object was initialized are considered, so files written during the
 * running process stay. The work folder loses UUID-named task directories, while the export folder
 * loses videos older than a day and PDFs that are old or incomplete.
 */
package app.notebook.ui

import android.content.Context
import java.io.File
import java.io.RandomAccessFile
import java.util.UUID
import kotlin.math.min

internal object ExportFileCleaner {
    /**
     * Cut-off time for cleaning, taken when the object is first used.
     */
    val startTime = System.currentTimeMillis()
    val activeDirs = mutableSetOf<String>()

    fun isExportFileName(fileName: String): Boolean {
        // "Notebook-" plus ".pdf" is 13 characters, so at least one character must sit between
        // them.
        if (!fileName.startsWith("Notebook-") || fileName.length <= 13) return false
        if (!fileName.endsWith(".pdf") && !fileName.endsWith(".mp4")) return false
        if (fileName.any { it == '/' || it == '\\' || it.isISOControl() }) return false
        return fileName.toByteArray(Charsets.UTF_8).size <= 255
    }

    fun exportDir(context: Context): File {
        return File(context.noBackupFilesDir, "notebook-exports").also { cleanDir(it) }
    }

    fun workDir(context: Context): File {
        return File(context.noBackupFilesDir, "notebook-export-work").also { cleanDir(it, deleteDirectories = true) }
    }

    @Synchronized
    fun cleanDir(exportDir: File, deleteDirectories: Boolean = false) {
        // Throws IllegalStateException if the folder neither exists nor can be created.
        check(exportDir.isDirectory || exportDir.mkdirs())
        // A repeated call for the same path returns at once, so each folder is scanned once.
        if (!activeDirs.add(exportDir.path)) return
        val files = exportDir.listFiles() ?: arrayOf()
        files.forEach { file ->
            if (file.lastModified() >= startTime) return@forEach
            if (deleteDirectories) {
                val prefix = listOf("NotebookPDF-", "NotebookMedia-")
                    .find { file.name.startsWith(it) } ?: return@forEach
                val taskHash = file.name.removePrefix(prefix)
                val validHash = file.isDirectory && runCatching {
                    // Round-tripping the parse rejects names that parse as a UUID but are not in
                    // canonical form.
                    UUID.fromString(taskHash).toString() == taskHash
                }.getOrDefault(false)
                if (validHash) file.deleteRecursively()
                return@forEach
            }
            if (file.isFile && isExportFileName(file.name) && file.extension == "mp4") {
                // 86400000 ms is 24 hours.
                if (file.lastModified() < System.currentTimeMillis() - 86400000) file.delete()
                return@forEach
            }
            if (file.isFile && isExportFileName(file.name) && file.extension == "pdf") {
                // a complete PDF ends with the %%EOF marker
                val valid = runCatching {
                    RandomAccessFile(file, "r").use {
                        // Reads at most the last 32 bytes, so shorter files are read whole; a read
                        // failure counts as incomplete.
                        val size = min(32L, it.length()).toInt()
                        it.seek(it.length() - size)
                        val bytes = ByteArray(size)
                        it.readFully(bytes)
                        String(bytes, Charsets.US_ASCII).trim().endsWith("%%EOF")
                    }
                }.getOrDefault(false)
                if (!valid || file.lastModified() < System.currentTimeMillis() - 86400000) file.delete()
            }
        }
    }
}
