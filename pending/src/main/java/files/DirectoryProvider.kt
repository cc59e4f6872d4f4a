package files

import app.diary.sync.LocalFileHelper
import java.io.File

/**
 * Finds a local directory by id; [kind] 1 is a diary's directory (the diary data root plus its
 * uuid, with backups resolved), or null when that diary has no directory on this device.
 */
class DirectoryProvider(val kind: Int) : (String) -> File? {
    override fun invoke(id: String): File? = when (kind) {
        1 -> File(LocalFileHelper.getDiaryDirectoryPath(id, true)).takeIf { it.isDirectory }
        else -> throw IllegalStateException("DirectoryProvider kind $kind has no directory")
    }
}
