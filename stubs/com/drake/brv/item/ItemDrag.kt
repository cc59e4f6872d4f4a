// Stand-in for BRV (com.drake.brv, a RecyclerView adapter library), which no registry here serves:
// a model that says in which directions its row may be dragged (ItemTouchHelper flags; 0: not at all).
package com.drake.brv.item

interface ItemDrag {
    var itemOrientationDrag: Int
}
