/*
 * Data class holding a DocumentFile with its name, directory flag and nullable modification time
 * and size; toString prints it as Entry(...).
 */
package app.diary.sync

import androidx.documentfile.provider.DocumentFile

data class FileEntry(
    val document: DocumentFile,
    val name: String,
    val isDirectory: Boolean,
    val modifiedTime: Long?,
    val sizeBytes: Long?,
) {
    override fun toString(): String =
        "Entry(document=$document, name=$name, isDirectory=$isDirectory, modifiedTime=$modifiedTime, sizeBytes=$sizeBytes)"
}
