package recycler

import androidx.recyclerview.widget.RecyclerView
import com.drake.brv.BindingAdapter

object RecyclerExt {
    /** The list's BindingAdapter; throws when the list has none or another kind. */
    @JvmStatic
    fun adapterOf(recyclerView: RecyclerView): BindingAdapter =
        recyclerView.adapter as? BindingAdapter
            ?: throw NullPointerException("RecyclerView without BindingAdapter")
}
