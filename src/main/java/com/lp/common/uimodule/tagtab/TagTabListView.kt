/*
 * Builds a horizontal tab strip: inflates widget_tag_tab_list_layout into this FrameLayout, finds
 * its tabList RecyclerView, and gives it a horizontal LinearLayoutManager plus the
 * TagTabListAdapter that callers fill through the public adapter.
 */
package com.lp.common.uimodule.tagtab

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lp.common.uimodule.R

/**
 * 横向的标签 Tab 列表
 */

class TagTabListView @JvmOverloads constructor(context: Context) : FrameLayout(context) {

    // 暴露 adapter 给外部
    val adapter: TagTabListAdapter
    init {
        // With attachToRoot true the layout is added to this view and the returned view is this,
        // so tabList is found inside it.
        val view = LayoutInflater.from(context).inflate(R.layout.widget_tag_tab_list_layout, this, true)
        adapter = TagTabListAdapter(context)

        // 使用 LinearLayoutManager

        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = RecyclerView.HORIZONTAL // 设置为水平方向
        val tabList = view.findViewById<RecyclerView>(R.id.tabList)
        tabList.layoutManager = layoutManager
        tabList.adapter = adapter

    }
}
