/*
 * Maps a click on a DialogLayer's View to an index for the LambdaDispatcher: kind 0 sends 1, kind
 * 1 sends 2 and any other kind sends 3. Every branch then calls d(true) on the layer.
 */
package app.dialog

import android.view.View
import app.diary.dispatch.LambdaDispatcher
import per.goweii.layer.dialog.DialogLayer

class IndexedClickHandler(
    val callback: LambdaDispatcher,
    val kind: Int
) : (Any?, Any?) -> Any? {

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (kind) {
            0 -> {
                p1 as DialogLayer
                p2 as View
                callback.invoke(1)
                p1.d(true)
                Unit
            }
            1 -> {
                p1 as DialogLayer
                p2 as View
                callback.invoke(2)
                p1.d(true)
                Unit
            }
            else -> {
                p1 as DialogLayer
                p2 as View
                callback.invoke(3)
                p1.d(true)
                Unit
            }
        }
    }
}
