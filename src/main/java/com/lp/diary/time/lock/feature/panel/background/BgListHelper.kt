package com.lp.diary.time.lock.feature.panel.background

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.drake.brv.BindingAdapter
import com.drake.brv.utils.linear
import com.drake.brv.utils.setup as setupAdapter

/** The background page's list set-up (BRV's layout, adapter and model helpers). */
object BgListHelper {
    /** A linear list in [orientation] (0 horizontal, 1 vertical). */
    @JvmStatic
    fun initLayout(recyclerView: RecyclerView, orientation: Int) {
        recyclerView.linear(orientation)
    }

    /** Sets a BindingAdapter on [recyclerView], configured by [block] with (adapter, recyclerView). */
    @JvmStatic
    fun setup(recyclerView: RecyclerView, block: (Any?, Any?) -> Any?): BindingAdapter =
        recyclerView.setupAdapter { rv -> block(this, rv) }

    @JvmStatic
    fun getBindingAdapter(recyclerView: RecyclerView): ModelsRef =
        ModelsRef(recyclerView.adapter as BindingAdapter)

    /** The list's adapter, whose models replace the shown ones. */
    class ModelsRef(val adapter: BindingAdapter) {
        fun setModels(models: List<Any?>?) {
            adapter.models = models
        }
    }
}

/**
 * Spacing of the background strip: [spaceSize] before every item and after the last one, and
 * [topSpaceSize] above each item.
 */
class BgSpacingDecoration(private val spaceSize: Int, private val topSpaceSize: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        outRect.set(spaceSize, topSpaceSize, if (position == count - 1) spaceSize else 0, 0)
    }
}
