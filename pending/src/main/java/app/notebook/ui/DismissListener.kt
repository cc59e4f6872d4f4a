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

    /**
     * Serves several dialogs. The kind value decides how first and second are cast, and a wrong
     * pair throws ClassCastException.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        when (kind) {
            0 -> {
                if (!(first as InfoDialog).showing) {
                    (second as MenuAction).invoke()
                }
            }

            1 -> {
                val w2 = first as ProUpgradeDialog
                // The listener and this activity's shared artwork entry are removed before
                // onClose, so neither outlives the dialog.
                w2.activity.window.decorView.removeOnAttachStateChangeListener(second as View.OnAttachStateChangeListener)
                    ProUpgradeDialog.sharedArtworkRefs.remove(w2.activity)
                    w2.onClose.invoke()
            }

            2 -> {
                (first as VideoView).stopPlayback()
                (second as ExportViewModel).fullscreenDialog = null
            }

            3 -> {
                // Playback resumes only while the shared flag is still false.
                if ((!(first as Ref.BooleanRef).element)) {
                    (second as BookReaderView).setMediaPlaybackActive(true)
                }

            }
            else -> {
                (first as CoroutineScope).cancel(null)
                // The scope is cancelled and the observer detached, so no settings update reaches
                // the dismissed dialog.
                AppBridge.getDatabase().invalidationTracker.removeObserver(second as NoteBookSettingsObserver)
            }
        }
    }

}
