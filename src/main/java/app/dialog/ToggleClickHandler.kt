/*
 * Turns a two-argument dialog click into a boolean call on the StatelessActionDispatcher, chosen
 * by the mode fixed at construction, then calls d(true) on the same dialog whichever branch ran.
 */
package app.dialog

import android.view.View
import per.goweii.layer.core.DecorLayer
import per.goweii.layer.dialog.DialogLayer

class ToggleClickHandler(
    private val handler: StatelessActionDispatcher,
    private val mode: Int
) : (Any?, Any?) -> Any? {

    override fun invoke(p0: Any?, p1: Any?): Any? {
        // Both casts run first, so a wrong argument type throws before the handler is called.
        val dialog: DecorLayer = p0 as DialogLayer
        val view = p1 as View

        // Mode 0 passes true to the handler, any other mode passes false.
        when (mode) {
            0 -> {
                handler.invoke(true)
                dialog.d(true)
            }
            else -> {
                handler.invoke(false)
                dialog.d(true)
            }
        }
        return Unit
    }
}
