/*
 * Inflates the long_text_page layout, attaches it to this view and wraps the root and its two
 * TextViews in a LongTextPageBinding, which the base class obtains through getViewBinding. If
 * either TextView is absent, building the binding stops with a NullPointerException naming that
 * view's resource.
 */
package com.lp.common.uimodule.textpage

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import ui.base.BindingConstraintLayout
import com.google.android.gms.internal.measurement.D1_2
import com.lp.common.uimodule.R
import databinding.LongTextPageBinding

class LongTextPageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet
) : BindingConstraintLayout<LongTextPageBinding>(context, attrs, null) {

    override fun getViewBinding(): LongTextPageBinding =
        getViewBinding2()

    private fun getViewBinding2(): LongTextPageBinding {
        val inflate = LayoutInflater.from(context).inflate(R.layout.long_text_page, this, false)
        addView(inflate)
        // id always holds the ID last looked up, so if text2 is found but text3 is not, the error
        // message names text3.
        var id = R.id.text2
        var view2 = D1_2.n(id, inflate) as TextView?
        if (view2 != null) {
            id = R.id.text3
            var view3 = D1_2.n(id, inflate) as TextView?
            if (view3 != null) {
                return LongTextPageBinding(inflate as ConstraintLayout, view2, view3)
            }
        }
        var resName = inflate.resources.getResourceName(id)
        var msg = "Missing required view with ID: $resName"
        throw NullPointerException(msg)
    }
}
