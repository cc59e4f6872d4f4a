/*
 * Runs a deferred cleanup chosen by type: 0 deletes the File held in ref under the TempFiles lock,
 * and any other type cancels the CountDownTimer held there. A null element does nothing.
 */
package app.teltador

import android.os.CountDownTimer
import java.io.File
import kotlin.jvm.internal.Ref

class CleanupTask(
    val ref: Ref.ObjectRef<Any?>,
    val type: Int,
) : () -> Unit {
    override fun invoke() {
        when (type) {
            0 -> {
                val file = ref.element as File?
                if (file != null) {
                    synchronized(TempFiles) {
                        try {
                            TempFiles.deleteRecursively(file)
                        } finally {
                            // Runs in finally, so the canonical path leaves stagedDirectories even
                            // if deletion throws.
                            TempFiles.stagedDirectories.remove(file.canonicalFile)
                        }
                    }
                }
            }
            else -> (ref.element as CountDownTimer?)?.cancel()
        }
    }
}
