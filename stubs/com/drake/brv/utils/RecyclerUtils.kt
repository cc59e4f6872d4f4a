// Stand-in for BRV (com.drake.brv, a RecyclerView adapter library), which no registry here serves:
// the RecyclerView set-up helpers the app calls.
package com.drake.brv.utils

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drake.brv.BindingAdapter

/** Gives the RecyclerView a linear layout manager. */
fun RecyclerView.linear(
    orientation: Int = RecyclerView.VERTICAL,
    reverseLayout: Boolean = false,
): RecyclerView {
    layoutManager = LinearLayoutManager(context, orientation, reverseLayout)
    return this
}

/** Makes a BindingAdapter, lets block configure it and sets it on the RecyclerView. */
fun RecyclerView.setup(block: BindingAdapter.(RecyclerView) -> Unit): BindingAdapter {
    val adapter = BindingAdapter()
    adapter.a = this
    adapter.block(this)
    adapter.j?.attachToRecyclerView(this)
    this.adapter = adapter
    return adapter
}
