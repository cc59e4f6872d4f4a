package confirm

import android.view.View
import per.goweii.layer.dialog.DialogLayer

/**
 * Click listener of a confirm dialog's button: it closes the dialog, then runs the confirm action
 * of [callbacks] (button 0, the confirm button) or its cancel action (button 1).
 */
class ConfirmClickListener(val callbacks: ConfirmCallbacks, val button: Int) : (DialogLayer, View) -> Unit {

    override fun invoke(layer: DialogLayer, view: View) {
        layer.dismiss()
        if (button == 0) {
            callbacks.onConfirm()
        } else {
            callbacks.onCancel()
        }
    }
}
