package app.diary.content

import app.util4.DiaryFileUtils
import android.os.StatFs
import java.io.File

class FileActionTask(
    val file: File,
    val kind: Int,
) : () -> Any? {

    /**
     * Kinds 0–4 return Unit. Any other kind returns the available bytes, or null.
     */
    override fun invoke(): Any? = when (this.kind) {
        0 -> {
            DiaryFileUtils.recoverDirectory(this.file, null)
            Unit
        }
        1 -> {
            // No caller builds kind 1; like kind 0 it recovers an interrupted directory commit.
            DiaryFileUtils.recoverDirectory(this.file, null)
            Unit
        }
        2 -> {
            this.file.delete()
            Unit
        }
        3 -> {
            this.file.deleteRecursively()
            Unit
        }
        4 -> {
            // Same as kind 3.
            this.file.deleteRecursively()
            Unit
        }
        else -> {
            // Free space of the nearest existing directory on the path
            try {
                var target: File? = this.file
                // StatFs needs an existing path, so walk up to the nearest existing ancestor. If
                // there is none, the result is null.
                while (target != null && !target.exists()) {
                    target = target.parentFile
                }
                target?.let { StatFs(it.path).availableBytes }
            } catch (e: Exception) {
                null
            }
        }
    }

}
