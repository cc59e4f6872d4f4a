package draft

import app.util4.DiaryFileUtils
import java.io.File

/** Rollback of a directory commit (kind 0): restores [directory] from its journal and previous copy. */
class DirectoryTask(private val directory: File, private val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> DiaryFileUtils.recoverDirectory(directory, null)
            else -> throw IllegalArgumentException("Unknown directory task $kind")
        }
    }
}
