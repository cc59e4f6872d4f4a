// Stand-in for BRV (com.drake.brv, a RecyclerView adapter library), which no registry here serves:
// a grid layout manager; h is the app's switch for hovering (sticky) headers, which are drawn by
// the library only and have no effect here.
package com.drake.brv.layoutmanager

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

open class HoverGridLayoutManager @JvmOverloads constructor(context: Context, spanCount: Int = 1) :
    GridLayoutManager(context, spanCount) {

    @JvmField
    var h: Boolean = false
}
