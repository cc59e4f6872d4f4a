// Stand-in for StateLayout (com.drake.statelayout), which no registry here serves: a frame that
// shows one view per state (loading, empty, error, content), with a callback for each state and
// the retry ids of the empty and error views. Members carry the names the app uses.
package com.drake.statelayout

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

open class StateLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /** A state's view and the tag it was shown with. */
    class StatusInfo(val view: View, var tag: Any?)

    /** The views made so far, by state. */
    val a: MutableMap<Status, StatusInfo> = LinkedHashMap()

    /** The state shown now. */
    var status: Status = Status.CONTENT

    var loadingLayout: Int = View.NO_ID
    var emptyLayout: Int = View.NO_ID
    var errorLayout: Int = View.NO_ID

    /** Ids in the empty and error views that retry when clicked. */
    var retryIds: IntArray? = null

    /** Callbacks run when a state's view is shown. */
    var onLoading: ((View, Any?) -> Unit)? = null
    var onContent: ((View, Any?) -> Unit)? = null
    var onEmpty: ((View, Any?) -> Unit)? = null
    var onError: ((View, Any?) -> Unit)? = null

    /** The view for a state: made from its layout on first use; CONTENT is the layout's first child. */
    fun f(status: Status, tag: Any?): View {
        a[status]?.let { info ->
            info.tag = tag
            return info.view
        }
        val view = when (status) {
            Status.CONTENT -> getChildAt(0) ?: throw IllegalStateException("StateLayout has no content view")
            Status.LOADING -> inflate(loadingLayout, status)
            Status.EMPTY -> inflate(emptyLayout, status)
            Status.ERROR -> inflate(errorLayout, status)
        }
        a[status] = StatusInfo(view, tag)
        return view
    }

    private fun inflate(layout: Int, status: Status): View {
        if (layout == View.NO_ID) throw android.content.res.Resources.NotFoundException("No layout set for $status")
        return LayoutInflater.from(context).inflate(layout, this, false)
    }

    companion object {
        @JvmStatic
        fun a(layout: StateLayout): ((View, Any?) -> Unit)? = layout.onContent

        @JvmStatic
        fun b(layout: StateLayout): ((View, Any?) -> Unit)? = layout.onEmpty

        @JvmStatic
        fun c(layout: StateLayout): ((View, Any?) -> Unit)? = layout.onError

        @JvmStatic
        fun d(layout: StateLayout): ((View, Any?) -> Unit)? = layout.onLoading

        @JvmStatic
        fun e(layout: StateLayout): IntArray? = layout.retryIds
    }
}
