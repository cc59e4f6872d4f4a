/*
 * Returns the diary directory File for path, or null when it is not an existing directory.
 */
package app.notebook

import app.diary.sync.LocalFileHelper
import java.io.File

class ExistingDirectoryLoader(private val path: String) {
    suspend fun load(): File? {
        val file = File(LocalFileHelper.getDiaryDirectoryPath(path, resolve = false))
        return file.takeIf { it.isDirectory }
    }
}
