/*
 * A single dismiss listener whose behaviour is chosen by kind, with the untyped fields cast to
 * kind-specific roles. Kind 0 cancels a coroutine job and scope and clears the editor's dialog
 * reference. Kind 1 clears a confirmation dialog and may resume reader playback. Any other kind,
 * as built by the secondary constructor, removes an import observer and forwards a captured value.
 */
package app.notebook.ui

import android.content.DialogInterface
import androidx.appcompat.app.AppCompatActivity
import app.callbacks.ActionDispatcher
import app.teltador.ImportLifecycleObserver
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive

class DismissListener2(
    private val kind: Int,
    private val dialog: Any?,
    private val state: Any?,
    private val owner: Any?,
    private val extra: Any?,
) : DialogInterface.OnDismissListener {
    constructor(
        activity: AppCompatActivity,
        observer: ImportLifecycleObserver,
        listener: ActionDispatcher,
        state: Ref.ObjectRef<*>,
    ) : this(2, listener, state, activity, observer)

    override fun onDismiss(dialogInterface: DialogInterface?) {
        when (kind) {
            // The host's reference is cleared only if it still points at this dialog, so a newer
            // dialog is kept.
            0 -> {
                val handle = (state as Ref.ObjectRef<Job?>).element
                handle?.cancel(null)
                (owner as CoroutineScope).cancel(null)
                val host = extra as NotebookEditorView
                if (host.dialog === dialog) {
                    host.dialog = null
                }
            }

            1 -> {
                val host = state as NotebookHost
                if (host.confirmDialog === owner) {
                    host.confirmDialog = null
                }
                // Playback resumes only when the flag is unset, the host scope is still active and
                // the reader has not been replaced.
                if (!(extra as Ref.BooleanRef).element && host.scope.isActive) {
                    val reader = dialog as BookReaderView?
                    if (host.reader === reader && reader != null) {
                        reader.setMediaPlaybackActive(true)
                    }
                }
            }

            else -> {
                // The observer is removed before the dispatcher runs, so it cannot see lifecycle
                // events caused by that callback.
                val activity = owner as AppCompatActivity
                activity.lifecycle.removeObserver(extra as ImportLifecycleObserver)
                (dialog as ActionDispatcher).invoke((state as Ref.ObjectRef<*>).element)
            }
        }
    }
}
