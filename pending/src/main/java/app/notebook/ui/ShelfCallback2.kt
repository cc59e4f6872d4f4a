/*
 * Adapts one three-argument function to four different callbacks, choosing the behaviour by kind
 * and casting target and each argument to the types that behaviour expects. Kind 1 returns the
 * upload result; every other kind returns Unit.
 */
package app.notebook.ui

import com.lp.diary.time.lock.data.cloud.CloudDriveManager
import java.io.File
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref

class ShelfCallback2(
    private val kind: Int,
    private val target: Any,
) : (Any?, Any?, Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(first: Any?, second: Any?, third: Any?): Any? {
        when (kind) {
            0 -> {
                val renderer = first as VideoPageRenderer
                val selected = second as Boolean
                // Casts whose results go unused still check argument types, so a mismatched
                // argument throws ClassCastException before the callback acts.
                third as Int
                if (selected) {
                    (target as Ref.ObjectRef<VideoPageRenderer>).element = renderer
                }
            }
            1 -> return CloudDriveManager.uploadFile(
                target as CloudDriveService,
                first as File,
                second as String,
                third as String,
            )
            2 -> {
                val cause = first as Throwable
                third as CoroutineContext
                (target as ta.b_2).invoke(cause)
            }
            else -> {
                first as Throwable
                second as Unit
                third as CoroutineContext
                (target as zf.h_2).b()
            }
        }
        return Unit
    }
}
