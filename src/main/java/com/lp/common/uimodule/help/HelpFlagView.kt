/*
 * A constraint layout that inflates its help-flag binding and lets the caller style it. applyStyle
 * tints the binding's image, colours the flag card and attaches a debounced click handler that
 * runs the caller's callback.
 */
package com.lp.common.uimodule.help

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.annotation.ColorInt
import databinding.HelpFlagBinding
import app.util5.AppUtils.Companion.setDebouncedClickListener
import app.util5.AppUtils.Companion.setImageTint
import app.callbacks2.Closeables
import ui.base.BindingConstraintLayout

class HelpFlagView(context: Context, attrs: AttributeSet) : BindingConstraintLayout<HelpFlagBinding>(context, attrs, null) {

    companion object {
        const val DEFAULT_FLAG = 0
    }

    /**
     * Passing true attaches the inflated layout to this view as its child.
     */
    override fun getViewBinding(): HelpFlagBinding =
        HelpFlagBinding.inflate(LayoutInflater.from(context), this, true)

    override fun initBinding() {
        super.initBinding()
        Closeables.findActivity(context)
    }

    fun applyStyle(@ColorInt flagColor: Int, @ColorInt tintColor: Int, callback: Function0<Any?>) {
        // If mViewBinding is still null, all three safe calls are skipped and the style and click
        // handler are silently not applied.
        mViewBinding?.bindings?.setImageTint(tintColor)
        mViewBinding?.cardFlag?.setCardBackgroundColor(flagColor)
        // The callback's return value is ignored; only its side effect matters.
        mViewBinding?.cardFlag?.setDebouncedClickListener(500L) { callback.invoke() }
    }
}
