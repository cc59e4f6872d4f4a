/*
 * Click handler that runs the wrapped action unless the quick-add screen is processing. kind only
 * chooses whether the view is cast as a TextView or an ImageButton, so a view of another type
 * throws.
 */
package app.notebook

import android.widget.ImageButton
import android.widget.TextView
import com.lp.diary.time.lock.feature.notebook.NotebookQuickAddActivity

class QuickAddClickAction(
    private val activity: NotebookQuickAddActivity,
    private val action: () -> Any?,
    private val kind: Int
) : (Any?) -> Any? {
    override fun invoke(view: Any?): Any? {
        when (kind) {
            0 -> view as TextView
            else -> view as ImageButton
        }
        if (!activity.processing) {
            action.invoke()
        }
        return Unit
    }
}
