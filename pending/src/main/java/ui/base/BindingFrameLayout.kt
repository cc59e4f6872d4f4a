package ui.base

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import app.calveno.ItemGroup
import binding.ViewBinding

abstract class BindingFrameLayout : FrameLayout {

    var mViewBinding: ViewBinding? = null

    /**
     * A null itemGroup falls back to initBinding; both paths read viewBinding during construction.
     */
    constructor(context: Context, itemGroup: ItemGroup?) : super(context) {
        if (itemGroup != null) {
            initWithData(itemGroup)
        } else {
            initBinding()
        }
    }

    /**
     * Unlike the other constructor, this one never sets mViewBinding, so it stays null.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    open fun initWithData(baseViewInitData: BaseViewInitData) {
        mViewBinding = viewBinding
    }

    open fun initBinding() {
        mViewBinding = viewBinding
    }

    abstract val viewBinding: ViewBinding
}
