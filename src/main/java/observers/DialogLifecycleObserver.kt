package observers

import android.app.Dialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Ties a dialog to its host's lifecycle. Kind 1 (the background-run guide, RenmeDexGuide) closes
 * the dialog when the host is destroyed, so a showing dialog never outlives its activity; the
 * guide's dismiss listener removes this observer again.
 */
class DialogLifecycleObserver(private val kind: Int, private val dialog: Dialog) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (kind) {
            1 -> if (event == Lifecycle.Event.ON_DESTROY) {
                source.lifecycle.removeObserver(this)
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
            }
            else -> throw IllegalStateException("DialogLifecycleObserver kind $kind")
        }
    }
}
