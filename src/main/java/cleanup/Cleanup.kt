package cleanup

import java.io.File

/** Deletes [file] (a directory with its contents) and ignores any failure; used for temporary restore files. */
fun delSilently(file: File?) {
    try {
        file?.deleteRecursively()
    } catch (e: Exception) {
    }
}
