/*
 * One dismiss listener whose kind picks the cleanup. Kind 2 stops a VideoView and clears the view
 * model's fullscreen dialog. Kind 3 resumes media playback unless a flag was set. Any other kind
 * cancels a coroutine scope and removes a database invalidation observer. Kinds 0 and 1 throw
 * IllegalStateException.
 */
package app.notebook.ui

import android.content.DialogInterface
import android.view.View
import android.widget.VideoView
import app.feature.AppBridge
import com.lp.diary.time.lock.feature.editor.style.NoteBookSettingsObserver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlin.jvm.internal.Ref

class DismissListener(
    private val first: Any,
    private val kind: Int,
    private val second: Any,

    ) : DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface?) {
        when (kind) {
            0, 1 -> error("kinds 0 and 1: no call site builds them, see DismissListenerUnreached.kt")

            2 -> {
                (first as VideoView).stopPlayback()
                (second as ExportViewModel).fullscreenDialog = null
            }

            3 -> {
                // Playback resumes only when the shared Ref flag is still false at dismiss time.
                if ((!(first as Ref.BooleanRef).element)) {
                    (second as BookReaderView).setMediaPlaybackActive(true)
                }

            }
            else -> {
                (first as CoroutineScope).cancel(null)
                AppBridge.getDatabase().invalidationTracker.removeObserver(second as NoteBookSettingsObserver)
            }
        }
    }

}
