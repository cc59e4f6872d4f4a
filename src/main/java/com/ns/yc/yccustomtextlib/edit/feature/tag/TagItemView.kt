/*
 * Builds the binding for one tag row. It inflates the tag item layout and adds it as a child,
 * checks that the tag image view exists, and wraps the inflated root in a TagItemBinding.
 */
package com.ns.yc.yccustomtextlib.edit.feature.tag

import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.ns.yc.yccustomtextlib.R
import databinding.TagItemBinding
import ui.base.BindingConstraintLayout

internal class TagItemView(
    context: Context,
) : BindingConstraintLayout<TagItemBinding>(context, null) {
    override fun getViewBinding(): TagItemBinding {
        // attachToRoot is false and the view is added by hand, so `view` is the layout's own root
        // and not this container.
        val view = LayoutInflater.from(context).inflate(R.layout.tag_item, this, false)
        addView(view)
        val ivTag = ViewBindings.findChildViewById<ImageView>(view, R.id.ivTag)
        if (ivTag == null) {
            val missingId =
                view.resources
                    .getResourceName(R.id.ivTag)
            throw NullPointerException("Missing required view with ID: $missingId")
        }
        // The cast throws ClassCastException if the layout's root is not a ConstraintLayout.
        return TagItemBinding(view as ConstraintLayout)
    }
}
