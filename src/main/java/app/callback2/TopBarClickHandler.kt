/*
 * Click callback for an ImageView in a CommonCloseTopBar that forwards to the bar's listener by
 * kind: 0 calls onStart, and any other value calls onStop.
 */
package app.callback2

import android.widget.ImageView
import com.lp.common.uimodule.view.CommonCloseTopBar

class TopBarClickHandler(
    private val topBar: CommonCloseTopBar,
    private val kind: Int
) : (ImageView) -> Unit {

    override fun invoke(view: ImageView) {
        // Read at click time, so a listener set after construction is used; if it is null, the
        // click does nothing.
        val listener = topBar.listener

        when (kind) {
            0 -> {
                listener?.onStart()
            }
            1 -> {
                listener?.onStop()
            }
            else -> {
                listener?.onStop()
            }
        }

    }
}
