package app.diary.content

import java.io.File

/**
 * A diary body file written inside a database transaction: the bytes go to "<name>.pending" at
 * once, [onSuccess] moves them over [file] after the commit and [onFailure] drops them after a
 * rollback. [version] is the diary revision the bytes belong to.
 */
class CachedFile(val file: File, bytes: ByteArray, val version: Long) {
    private val staged = File(file.parentFile, file.name + ".pending")

    init {
        file.parentFile?.mkdirs()
        staged.writeBytes(bytes)
    }

    val onSuccess: () -> Unit = {
        if (!staged.renameTo(file)) {
            file.delete()
            check(staged.renameTo(file)) { "Cannot replace $file" }
        }
    }

    val onFailure: () -> Unit = {
        staged.delete()
    }
}
