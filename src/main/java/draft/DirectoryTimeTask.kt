package draft

import app.util4.DiaryFileUtils
import java.io.File

/** Completion of the directory commit journaled at [commitTime]: drops the previous copy and the journal. */
class DirectoryTimeTask(private val directory: File, private val commitTime: Long) : () -> Unit {
    override fun invoke() {
        DiaryFileUtils.recoverDirectory(directory, commitTime)
    }
}
