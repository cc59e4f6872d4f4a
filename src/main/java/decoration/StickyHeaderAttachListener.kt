package decoration

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Rows coming and going may change which month header sticks: the header is bound again and the
 * list redrawn.
 */
class StickyHeaderAttachListener(
    private val recyclerView: RecyclerView,
    private val decoration: StickyHeaderDecoration,
) : RecyclerView.OnChildAttachStateChangeListener {
    override fun onChildViewAttachedToWindow(view: View) {
        decoration.reset()
        recyclerView.invalidate()
    }

    override fun onChildViewDetachedFromWindow(view: View) {
        decoration.reset()
        recyclerView.invalidate()
    }
}
