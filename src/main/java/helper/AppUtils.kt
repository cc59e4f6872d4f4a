package helper

import android.view.View

object AppUtils {
    /** The string [res] from the resources of [view]'s context. */
    fun getStringRes(view: View, res: Int): String = view.context.getString(res)
}
