/*
 * Serves finished notebook exports to other apps through a read-only ContentProvider. Each URI
 * must be a single path segment holding an accepted export file name. resolveExportFile maps that
 * name to a file under notebook-exports in no-backup storage, falling back to the cache directory
 * when no such file exists there. query, getType and openFile all resolve through it and fail with
 * IllegalArgumentException on any name that does not pass, while inserts, deletes and updates are
 * refused.
 */
package dev.obtafen.ui

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns

import app.notebook.ui.ExportFileCleaner

import java.io.File

class NotebookExportProvider : ContentProvider() {
    override fun onCreate(): Boolean = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val file = resolveExportFile(uri); val columns = projection ?: arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)
        // Returns one row; projection columns other than display name and size are null.
        val row = columns.map { column -> when (column) { OpenableColumns.DISPLAY_NAME -> file.name; OpenableColumns.SIZE -> file.length(); else -> null } }.toTypedArray()
        return MatrixCursor(columns).apply { addRow(row) }
    }

    /**
     * Any extension other than pdf is reported as video/mp4.
     */
    override fun getType(uri: Uri): String? = if (resolveExportFile(uri).extension == "pdf") "application/pdf" else "video/mp4"

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        // Any mode other than "r" fails with IllegalArgumentException.
        require(mode == "r")
        return ParcelFileDescriptor.open(resolveExportFile(uri), ParcelFileDescriptor.MODE_READ_ONLY)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? = throw UnsupportedOperationException()
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = throw UnsupportedOperationException()
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = throw UnsupportedOperationException()

    fun resolveExportFile(uri: Uri): File {
        val name = requireNotNull(uri.lastPathSegment); require(uri.pathSegments.size == 1 && ExportFileCleaner.isExportFileName(name))
        val context = requireNotNull(context); val targetDirectory = File(context.noBackupFilesDir, "notebook-exports")
        // Canonicalizing the directory lets it be compared with the file's canonical parent below.
        val directory = (if (File(targetDirectory, name).isFile) targetDirectory else File(context.cacheDir, "notebook-exports")).canonicalFile
        val file = File(directory, name).canonicalFile
        // A name that canonicalizes outside the chosen directory, for example through a symlink,
        // fails here. So does a name with no regular file behind it.
        require(file.parentFile == directory && file.isFile)
        return file
    }
}
