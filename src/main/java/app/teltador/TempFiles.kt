/*
 * Removes files and directory trees without descending into symlinked directories, and keeps a
 * 24-hour age limit, a lowercase UUID name pattern and an insertion-ordered staged-directory set.
 */
package app.teltador

import java.io.File
import java.util.LinkedHashSet

internal object TempFiles {
    val MAX_AGE_MILLIS = java.util.concurrent.TimeUnit.HOURS.toMillis(24)
    val UUID_PATTERN = Regex("^[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}$")
    val stagedDirectories = LinkedHashSet<File>()

    @JvmStatic
    fun deleteRecursively(file: File) {
        if (file.isDirectory) {
            val parent = file.parentFile.canonicalFile
            val expected = File(parent, file.name)
            // Descend only when the directory is not reached through a symbolic link.
            if (file.canonicalFile == expected) {
                // listFiles returns null on I/O error; orEmpty then skips the children.
                file.listFiles().orEmpty().forEach { deleteRecursively(it) }
            }
        }
        file.delete()
    }
}
