package wall

import app.dialog2.TaskDispatcher
import com.lp.diary.time.lock.feature.photowall.PhotoWallActivity

/**
 * The photo wall's header clicks, one branch per call site in PhotoWallActivity.onCreate:
 * kind 0 is the cancel button (closes the screen), kind 1 the date card (opens the date-range
 * filter dialog, the same one the options menu's filter entry shows).
 */
class PageClickAction(private val activity: PhotoWallActivity, private val kind: Int) : (Any?) -> Any? {
    override fun invoke(view: Any?): Any? {
        when (kind) {
            0 -> activity.finish()
            1 -> TaskDispatcher(19, activity).invoke()
            else -> error("PageClickAction: unknown kind $kind")
        }
        return Unit
    }
}
