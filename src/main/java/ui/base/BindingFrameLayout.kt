/*
 * Gives FrameLayout subclasses a view binding from getViewBinding, kept in mViewBinding; the
 * context-and-data constructor calls initWithData or initBinding depending on whether data is
 * given.
 */
package ui.base

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding

abstract class BindingFrameLayout<T : ViewBinding> : FrameLayout {

    var mViewBinding: T? = null

    constructor(context: Context, itemGroup: BaseViewInitData?) : super(context) {
        if (itemGroup != null) {
            initWithData(itemGroup)
        } else {
            initBinding()
        }
    }

    /**
     * This constructor calls neither init method, so mViewBinding stays null here until set
     * elsewhere.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    open fun initWithData(baseViewInitData: BaseViewInitData) {
        mViewBinding = getViewBinding()
    }

    open fun initBinding() {
        mViewBinding = getViewBinding()
    }

    abstract fun getViewBinding(): T?
}
