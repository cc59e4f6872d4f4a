package dialoglayer

import android.view.View
import per.goweii.layer.core.Layer
import per.goweii.layer.dialog.DialogLayer

/**
 * Click listener of a dialog layer's view: passes the layer and the clicked view to [listener]
 * (when there is one). With [dismissOnClick] the layer is dismissed after the listener ran.
 */
class DialogLayerCallback(
    val layer: DialogLayer,
    val listener: ((DialogLayer, View) -> Any?)?,
    val dismissOnClick: Boolean = false
) : Layer.OnClickListener {

    override fun onClick(layer: Layer, view: View) {
        listener?.invoke(this.layer, view)
        if (dismissOnClick) {
            this.layer.d(true)
        }
    }
}
