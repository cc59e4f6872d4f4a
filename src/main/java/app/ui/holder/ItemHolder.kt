package app.ui.holder

import android.util.SparseArray
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A StickerAdapter row; views found by a binder's findView are cached in [views] by id.
 */
class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val views: SparseArray<View> = SparseArray()
}
