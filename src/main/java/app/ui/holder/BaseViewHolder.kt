/*
 * Abstract base for item binders: a subclass supplies a layout id and binding logic, while
 * findView looks views up through the attached ItemHolder and caches each one by id in its views
 * SparseArray, so repeat lookups skip findViewById.
 */
package app.ui.holder

import android.util.SparseArray
import android.view.View
import kotlin.TypeCastException
import java.util.ArrayList

abstract class BaseViewHolder {
    var holder: ItemHolder? = null

    abstract fun getLayoutId(): Int

    abstract fun bindData(data: Any?)

    abstract fun bindPayloads(data: Any?, payloads: ArrayList<Any>, holder: BaseViewHolder)

    fun <T : View> findView(viewId: Int): T {
        val hold = this.holder ?: throw NullPointerException("itemView is null")
        val cache: SparseArray<View> = hold.views
        
        val result = cache.get(viewId) ?: hold.itemView.findViewById<View>(viewId).also {
            cache.put(viewId, it)
        }
            
        return result as? T ?: throw TypeCastException("null cannot be cast to non-null type T")
    }
}
