/*
 * Shows tab items in a RecyclerView. Each row is inflated from item_tag_tab, and its title and
 * frame views are looked up once and kept on a DelegatingHolder. Binding sets the frame's side
 * margins by position, so the outer tabs get a wider edge. Items are compared by equals through
 * ItemDiffCallback, and submitList copies the caller's list before handing it to ListAdapter's
 * diffing.
 */
package com.lp.common.uimodule.tagtab

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.lp.common.uimodule.R
import app.util5.AppUtils

class TagTabListAdapter(
    private val context: Context, // 注入上下文
) : ListAdapter<Any, RecyclerView.ViewHolder>(ItemDiffCallback()) {

    private val edgeMargin = AppUtils.dpToPx(20)
    /**
     * Inner side margin: two neighbouring tabs each add 10dp, so they sit 20dp apart.
     */
    private val gapMargin = AppUtils.dpToPx(10)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(context)
            .inflate(R.layout.item_tag_tab, parent, false)

        // Views are found once per holder here, so binding does no lookups; bind relies on both
        // being set because it uses !!.
        val holder = DelegatingHolder(itemView)
        holder.textView = itemView.findViewById(R.id.titleTv)
        holder.frame = itemView.findViewById(R.id.tagFram)
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val delegatingHolder = holder as DelegatingHolder

        val item = getItem(position)
        // 非空条目无法转换为所需类型
        if (item != null) throw ClassCastException()
        // 设置点击事件
        delegatingHolder.itemView.setOnClickListener { }

        delegatingHolder.textView!!.text = null

        // 动态调整左右外边距
        val edge = edgeMargin
        val gap = gapMargin
        // The casts below need the frame's layout params to be FrameLayout.LayoutParams, otherwise
        // they throw ClassCastException.
        val frame = delegatingHolder.frame!!

        // Position 0 is matched before itemCount - 1, so a one-item list gets 20dp left and 10dp
        // right; with three items the margins are (20,10), (10,10), (10,20) dp.
        when (position) {
            0 -> {
                (frame.layoutParams as FrameLayout.LayoutParams).leftMargin = edge
                (frame.layoutParams as FrameLayout.LayoutParams).rightMargin = gap
            }

            itemCount - 1 -> {
                (frame.layoutParams as FrameLayout.LayoutParams).leftMargin = gap
                (frame.layoutParams as FrameLayout.LayoutParams).rightMargin = edge

            }

            else -> {
                (frame.layoutParams as FrameLayout.LayoutParams).leftMargin = gap
                (frame.layoutParams as FrameLayout.LayoutParams).rightMargin = gap

            }
        }

    }

    /**
     * 提交列表的副本
     */
    override fun submitList(list: MutableList<Any>?) {
        // A new list instance each time lets ListAdapter diff even when a caller mutates and
        // resubmits the same list object, which it would otherwise ignore.
        val finalList = if (list != null) ArrayList(list) else null
        super.submitList(finalList)
    }
}

/** The tab's holder: the title text and the frame whose margins the adapter sets. */
class DelegatingHolder(itemView: android.view.View) : RecyclerView.ViewHolder(itemView) {
    var textView: android.widget.TextView? = null
    var frame: FrameLayout? = null
}

/** Tabs are the same item when equal, and unchanged when equal. */
class ItemDiffCallback : androidx.recyclerview.widget.DiffUtil.ItemCallback<Any>() {
    /**
     * Equality stands for both identity and content, so an equal item is neither moved nor
     * rebound.
     */
    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean = oldItem == newItem

    @android.annotation.SuppressLint("DiffUtilEquals")
    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean = oldItem == newItem
}
