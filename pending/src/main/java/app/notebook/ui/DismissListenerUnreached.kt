package app.notebook.ui

import android.view.View

// DismissListener's kinds 0 (an InfoDialog closing runs a MenuAction) and 1 (ProUpgradeDialog
// cleanup): no call site builds them, and they name InfoDialog, MenuAction and
// ProUpgradeDialog.sharedArtworkRefs, which exist nowhere (ProUpgradeDialog cleans up after itself
// when its window detaches). Lines moved verbatim; the hub's branch fails naming this file.
private class DismissListenerUnreached(private val first: Any, private val second: Any) {
    fun onDismiss(kind: Int) {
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

        }
    }
}
