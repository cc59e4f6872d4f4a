package dialoglayer

import per.goweii.layer.core.Layer
import per.goweii.layer.dialog.DialogLayer

/**
 * Layer listener that passes the layer to [block] at one moment chosen by [type]: 0 when the layer
 * is shown, 1 when its views are bound (before it shows, where the dialogs set their texts and
 * colours).
 */
class DialogLayerCallbackWithType(
    val layer: DialogLayer,
    val block: (DialogLayer) -> Any?,
    val type: Int
) : Layer.OnLayerListener {

    override fun onShow(layer: Layer) {
        if (type == 0) {
            block(this.layer)
        }
    }

    override fun onBindData(layer: Layer) {
        if (type == 1) {
            block(this.layer)
        }
    }
}
