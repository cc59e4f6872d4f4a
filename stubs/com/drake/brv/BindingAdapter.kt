// Stand-in for BRV (com.drake.brv, a RecyclerView adapter library), which no registry here serves:
// an adapter whose item layouts are looked up by the model's class, with bind and click callbacks.
// Written from the app's calls only; some members carry the short names the app calls them by.
package com.drake.brv

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

open class BindingAdapter : RecyclerView.Adapter<BindingAdapter.BindingViewHolder>() {

    /** Told of every holder bound, before the onBind callback. */
    fun interface OnBindViewHolderListener {
        fun onBindViewHolder(recyclerView: RecyclerView?, adapter: BindingAdapter, holder: BindingViewHolder, position: Int)
    }

    /** The RecyclerView this adapter was set up on. */
    @JvmField
    var a: RecyclerView? = null

    /** Item layouts by model class: (model, position) -> layout id. */
    @JvmField
    val f_2: HashMap<Class<*>, (Any, Int) -> Int> = HashMap()

    /** Item layouts by model interface, matched with isInstance. */
    private val interfacePool = LinkedHashMap<Class<*>, (Any, Int) -> Int>()

    /** Listeners run on every bind. */
    @JvmField
    val b: ArrayList<OnBindViewHolderListener> = ArrayList()

    /** The bind callback, given the holder. */
    @JvmField
    var d: ((BindingViewHolder) -> Any?)? = null

    /** The drag/swipe helper attached to the RecyclerView by setup. */
    @JvmField
    var j: ItemTouchHelper? = null

    private val clickListeners = LinkedHashMap<Int, BindingViewHolder.(Int) -> Unit>()

    var itemTouchHelper: ItemTouchHelper?
        get() = j
        set(value) {
            j = value
            if (value != null && a != null) value.attachToRecyclerView(a)
        }

    /** The models shown; setting them redraws the list. */
    private var modelList: List<Any?>? = null

    var models: List<Any?>?
        get() = modelList
        set(value) {
            modelList = value
            notifyDataSetChanged()
        }

    /** Moves the model at from to to, and the row with it, as a drag does. */
    internal fun moveModel(from: Int, to: Int) {
        @Suppress("UNCHECKED_CAST")
        val list = modelList as? java.util.ArrayList<Any?> ?: ArrayList(modelList.orEmpty()).also { modelList = it }
        list.add(to, list.removeAt(from))
        notifyItemMoved(from, to)
    }

    /** Sets the models. */
    fun g(models: List<Any?>?) {
        this.models = models
    }

    /** Registers the layout for models of an interface type. */
    fun a(type: Class<*>, layout: (Any, Int) -> Int) {
        interfacePool[type] = layout
    }

    inline fun <reified M> addType(layoutId: Int) {
        addType(M::class.java) { _, _ -> layoutId }
    }

    inline fun <reified M> addType(noinline block: Any.(Int) -> Int) {
        addType(M::class.java, block)
    }

    fun addType(type: Class<*>, layout: (Any, Int) -> Int) {
        if (type.isInterface) a(type, layout) else f_2[type] = layout
    }

    fun onBind(block: BindingViewHolder.() -> Unit) {
        d = { holder -> holder.block() }
    }

    fun onClick(vararg ids: Int, block: BindingViewHolder.(Int) -> Unit) {
        for (id in ids) clickListeners[id] = block
    }

    override fun getItemCount(): Int = models?.size ?: 0

    override fun getItemViewType(position: Int): Int {
        val model = models!![position] ?: throw NullPointerException("model at $position is null")
        val layout = f_2[model.javaClass]
            ?: interfacePool.entries.firstOrNull { it.key.isInstance(model) }?.value
            ?: throw NoSuchPropertyException("No layout registered for ${model.javaClass.name}")
        return layout(model, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        val holder = BindingViewHolder(view, this)
        for ((id, block) in clickListeners) {
            view.findViewById<View>(id)?.setOnClickListener { holder.block(id) }
        }
        return holder
    }

    override fun onBindViewHolder(holder: BindingViewHolder, position: Int) {
        holder.model = models!![position]
        for (listener in b) listener.onBindViewHolder(a, this, holder, position)
        d?.invoke(holder)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        a = recyclerView
    }

    class NoSuchPropertyException(message: String) : RuntimeException(message)

    class BindingViewHolder(itemView: View, val adapter: BindingAdapter) : RecyclerView.ViewHolder(itemView) {
        internal var model: Any? = null

        /** A view binding the app caches on the holder. */
        @JvmField
        var d: Any? = null

        /** The bound model. */
        fun c(): Any? = model

        @Suppress("UNCHECKED_CAST")
        fun <M> getModel(): M = model as M

        val modelPosition: Int
            get() = bindingAdapterPosition

        fun <V : View> findView(id: Int): V = itemView.findViewById(id)
    }
}
