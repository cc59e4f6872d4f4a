/*
 * Walks a context and its chain of wrapped base contexts, returning the first Activity found, or
 * null once the chain leaves ContextWrapper.
 */
package contexts

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

object ContextUtils {
    /** The activity [context] is or wraps, or null. */
    @JvmStatic
    fun findActivity(context: Context?): Activity? {
        var current = context
        while (current is ContextWrapper) {
            if (current is Activity) return current
            current = current.baseContext
        }
        return null
    }
}
