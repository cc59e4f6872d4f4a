package app.notebook

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/**
 * Function reference backed either by `requestNotebookCreation` (kind 0)
 * or by a drag-and-drop start on the bound view (kind 1).
 */
class RequestNotebookCreationRef(
    private val kind: Int,
    private val receiver: Any? = null,
) : Function3<Any?, Any?, Any?, Any?> {

    /**
     * Any kind other than 0 or 1 returns null.
     */
    override fun invoke(arg1: Any?, arg2: Any?, arg3: Any?): Any? = when (kind) {
        // Drag start on the bound view
        1 -> {
            // Only null is accepted for the first argument
            if (arg1 != null) throw ClassCastException()
            // The touch offset (a packed Compose Offset) and the draw block are Compose's own; the
            // platform shadow below draws the bound view instead.
            val offset = arg2
            @Suppress("UNCHECKED_CAST")
            val confirm = arg3 as Function1<Any?, Unit>
            val v = receiver as View
            v.startDragAndDrop(null, View.DragShadowBuilder(v), offset, 0)
        }
        // requestNotebookCreation(activity, onSuccess, onFailure)
        0 -> {
            val activity = arg1 as Activity
            @Suppress("UNCHECKED_CAST")
            val onSuccess = arg2 as () -> Unit
            @Suppress("UNCHECKED_CAST")
            val onFailure = arg3 as () -> Unit
            // For other activities nothing is launched here and neither callback is passed on.
            if (activity is AppCompatActivity) {
                // Tied to the activity's lifecycleScope, so the dialog flow is cancelled when the
                // activity is destroyed.
                activity.lifecycleScope.launch {
                    DialogFlowLambda(onSuccess, activity, onFailure).invoke()
                }
            }
            // Kind 0 always returns Unit, even when nothing was launched.
            Unit
        }
        else -> null
    }
}
