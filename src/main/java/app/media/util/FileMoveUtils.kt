package app.media.util

import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption

/**
 * File moves for the diary store (whole directories or single files), and the once-per-process
 * start flag of the home screen's background task.
 */
object FileMoveUtils {

    /** Set once the background task thread has been started in this process. */
    @JvmField
    var started: Boolean = false

    /** Deletes file, or a directory with everything in it. Nothing happens when it is missing. */
    @JvmStatic
    fun deleteFile(file: File): Boolean = !file.exists() || file.deleteRecursively()

    /**
     * Moves src (a file or a directory) to dst, replacing what is there. A rename is tried first;
     * across file systems the content is copied and the source deleted.
     */
    @JvmStatic
    fun moveFile(src: File, dst: File): Boolean {
        if (!src.exists()) return false
        if (dst.exists()) dst.deleteRecursively()
        dst.parentFile?.mkdirs()
        if (src.renameTo(dst)) return true
        if (!src.copyRecursively(dst, true)) return false
        return src.deleteRecursively()
    }

    /** Renames file to newName in the same directory, replacing a file of that name. */
    @JvmStatic
    fun renameFile(file: File, newName: String): Boolean {
        val target = File(file.parentFile, newName)
        return try {
            Files.move(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING)
            true
        } catch (e: Exception) {
            false
        }
    }

    /** Gives a finished download its final name beside it, replacing an older copy. */
    @JvmStatic
    fun publishFile(tempFile: File, fileName: String): File {
        val target = File(tempFile.parentFile, fileName)
        Files.move(tempFile.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING)
        return target
    }
}
