package app.ui.holder

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A list whose rows are inflated and bound by the added [BaseViewHolder] binder: the binder's
 * holder is pointed at each row before bindData and bindPayloads run on that row's item.
 */
class StickerAdapter : RecyclerView.Adapter<ItemHolder>() {
    private val binders = ArrayList<BaseViewHolder>()
    private var items: List<Any?> = emptyList()

    fun addBinder(binder: BaseViewHolder) {
        binders.add(binder)
    }

    private var clickListener: ((item: Any?, text: String) -> Unit)? = null

    /** A click on a row hands its item and its position (as text, counted from 1) to [listener]. */
    fun setClickListener(listener: (item: Any?, text: String) -> Unit) {
        clickListener = listener
    }

    /** Shows a copy of [list], so later changes by the caller stay out of the adapter. */
    fun submitList(list: List<Any?>?) {
        items = list?.toList() ?: emptyList()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder =
        ItemHolder(LayoutInflater.from(parent.context).inflate(binders[viewType].getLayoutId(), parent, false))

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        onBindViewHolder(holder, position, ArrayList())
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int, payloads: MutableList<Any>) {
        val binder = binders[holder.itemViewType]
        val item = items[position]
        binder.holder = holder
        clickListener?.let { listener -> holder.itemView.setOnClickListener { listener(item, (position + 1).toString()) } }
        binder.bindData(item)
        binder.bindPayloads(item, ArrayList(payloads), binder)
    }
}
