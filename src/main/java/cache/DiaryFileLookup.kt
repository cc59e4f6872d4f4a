package cache

import app.diary.sync.LocalFileHelper
import java.io.File

/**
 * Finds one of a diary's files by kind.
 * Kind 2: the diary's saved content file ("DiaryContent" in its data directory); resolve is passed
 * on to LocalFileHelper.getDiaryDirectoryPath, false only builds the path.
 */
class DiaryFileLookup(private val kind: Int, private val uuid: String, private val resolve: Boolean) : Function0<Any?> {
    override fun invoke(): Any? = when (kind) {
        2 -> File(LocalFileHelper.getDiaryDirectoryPath(uuid, resolve), "DiaryContent")
        else -> throw IllegalArgumentException("unknown kind $kind")
    }
}
