/*
 * Gives ConstraintLayout subclasses a view binding, built in the constructor through
 * getViewBinding and kept in mViewBinding. Each constructor calls initWithData when init data is
 * given and initBinding otherwise; both defaults only store the binding, and subclasses may
 * override either to act on the data.
 */
package ui.base

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import viewinit.LayoutInitData

abstract class BindingConstraintLayout<T : ViewBinding> : ConstraintLayout {

    var mViewBinding: T? = null

    constructor(context: Context, baseViewInitData: BaseViewInitData?) : super(context) {
        if (baseViewInitData != null) {
            initWithData(baseViewInitData)
        } else {
            initBinding()
        }
    }

    constructor(context: Context, attrs: AttributeSet?, layoutInitData: LayoutInitData?) : super(context, attrs) {
        if (layoutInitData != null) {
            initWithData(layoutInitData)
        } else {
            initBinding()
        }
    }

    open fun initWithData(baseViewInitData: BaseViewInitData) {
        mViewBinding = getViewBinding()
    }

    open fun initBinding() {
        mViewBinding = getViewBinding()
    }

    /**
     * Runs from the superclass constructor, before the subclass's own property initializers, so it
     * must not rely on them.
     */
    abstract fun getViewBinding(): T?
}
