/*
 * Turns a click on a DialogLayer's View into one callback value chosen by kind, then, for kinds 0
 * to 5, calls d(true) on the layer.
 */
package app.dialog

import android.view.View
import per.goweii.layer.dialog.DialogLayer

class ClickActionHandler(
    val kind: Int,
    val callback: ((Any?) -> Any?)?
) : (Any?, Any?) -> Any? {

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (kind) {
            0, 1 -> {
                p1 as DialogLayer
                p2 as View
                // Kinds 0 to 5 require a non-null callback: !! throws before d(true) is reached.
                callback!!.invoke(true)
                p1.d(true)
                Unit
            }
            2, 3 -> {
                p1 as DialogLayer
                p2 as View
                callback!!.invoke(false)
                p1.d(true)
                Unit
            }
            4 -> {
                p1 as DialogLayer
                p2 as View
                callback!!.invoke(1)
                p1.d(true)
                Unit
            }
            5 -> {
                p1 as DialogLayer
                p2 as View
                callback!!.invoke(2)
                p1.d(true)
                Unit
            }
            else -> {
                p1 as DialogLayer
                p2 as View
                // Any other kind passes the layer itself, allows a null callback and never calls
                // d(true).
                callback?.invoke(p1)
                Unit
            }
        }
    }
}
