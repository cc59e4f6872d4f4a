package app.runnable

import app.widget.MetaLayerController

/**
 * A Runnable whose work is picked by kind. Kind 17: the delayed dismissal that MetaLayerController
 * posts on its root view (its dismissRunnable), which closes the controller's dialog.
 */
class DismissDialogRunnable(private val kind: Int, private val target: Any?) : Runnable {
    override fun run() {
        when (kind) {
            17 -> (target as MetaLayerController).dismissDialog()
            else -> throw IllegalArgumentException("DismissDialogRunnable: no action for kind $kind")
        }
    }
}
