package lambdas

import android.view.View
import com.drake.statelayout.StateLayout
import com.drake.statelayout.Status
import ui.statelayout.StateLayoutUpdater

/**
 * A click action built as OneArgFunction(tag, target); the tag picks what is done with the
 * clicked view. Tag 26 (target a StateLayout): a retry view of the empty or error view was
 * clicked, so the layout goes back to its loading view.
 */
class OneArgFunction(private val tag: Int, private val target: Any) : (View) -> Unit {

    override fun invoke(view: View) {
        when (tag) {
            else -> {
                val layout = target as StateLayout
                val previous = layout.status
                if (previous == Status.LOADING) return
                layout.status = Status.LOADING
                StateLayoutUpdater(layout, Status.LOADING, null, previous).invoke()
            }
        }
    }
}
