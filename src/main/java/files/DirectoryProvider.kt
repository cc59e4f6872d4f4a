package files

import app.diary.sync.LocalFileHelper
import java.io.File

/**
 * Finds a local directory by id; [kind] 1 is a diary's directory (the diary data root plus its
 * uuid, with backups resolved), or null when that diary has no directory on this device; kind 2
 * is the diary's canonical directory path, whether or not it exists.
 */
class DirectoryProvider(val kind: Int) : (String) -> File? {
    override fun invoke(id: String): File? = when (kind) {
        1 -> File(LocalFileHelper.getDiaryDirectoryPath(id, true)).takeIf { it.isDirectory }
        // Kind 2 only builds the diary's canonical path; it touches no files.
        2 -> File(LocalFileHelper.getDiaryDirectoryPath(id, false))
        else -> throw IllegalStateException("DirectoryProvider kind $kind has no directory")
    }
}
