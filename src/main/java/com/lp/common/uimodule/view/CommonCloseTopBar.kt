/*
 * Builds a top bar with back, close and sure image buttons and a title, and forwards taps on them
 * to a PageLifecycleListener. Construction runs initBinding, which wires the click handlers on the
 * binding; bindData, or its wrapper setup, then stores the listener and title and applies colours
 * and visibility. Back and close both report onStop and sure reports onStart, so a listener cannot
 * tell back from close. The handlers read the listener field at tap time, so a later bindData call
 * changes where taps go without rewiring anything.
 */
package com.lp.common.uimodule.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.theme.ThemeColors
import ui.base.BindingFrameLayout
import app.callback2.PageLifecycleListener
import androidx.viewbinding.ViewBindings
import com.lp.common.uimodule.R
import databinding.CommonCloseTopBarBinding
import app.util5.AppUtils.Companion.setDebouncedClickListener
import app.util5.AppUtils.Companion.setImageTint
import app.util5.AppUtils.Companion.setVisibleOrGone
import app.theme.transition.ThemeTransitionManager

class CommonCloseTopBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet,
) : BindingFrameLayout<CommonCloseTopBarBinding>(context, attrs) {

    var listener: PageLifecycleListener? = null
    /**
     * Kept so initBinding can put the title back on the view; bindData is what sets it.
     */
    private var title: String? = null

    init {
        initBinding()
        // reads the current theme's base color
        (ThemeTransitionManager.currentTheme as ThemeColors).baseColor
    }

    override fun getViewBinding(): CommonCloseTopBarBinding {
        val inflate = LayoutInflater.from(context).inflate(R.layout.common_close_top_bar, this, false)
        addView(inflate)
        var id = R.id.back_button
        // As in the other lookups, id tracks the ID last searched for, so the exception at the end
        // names the first missing view in the order back, close, sure, title.
        var view2 = ViewBindings.findChildViewById<android.view.View>(inflate, id) as ImageView?
        if (view2 != null) {
            id = R.id.close_button
            var view3 = ViewBindings.findChildViewById<android.view.View>(inflate, id) as ImageView?
            if (view3 != null) {
                id = R.id.sure_button
                var view4 = ViewBindings.findChildViewById<android.view.View>(inflate, id) as ImageView?
                if (view4 != null) {
                    id = R.id.title_view
                    var view5 = ViewBindings.findChildViewById<android.view.View>(inflate, id) as TextView?
                    if (view5 != null) {
                        return CommonCloseTopBarBinding(
                            inflate as FrameLayout, view2, view3, view4, view5
                        )
                    }
                }
            }
        }
        var resName = inflate.resources.getResourceName(id)
        var msg = "Missing required view with ID: $resName"
        throw NullPointerException(msg)
    }

    override fun initBinding() {
        super.initBinding()
        this.mViewBinding?.apply {
            // Each handler goes through the nullable listener, so taps before bindData, or after
            // bindData with a null listener, do nothing.
            backButton.setDebouncedClickListener(500L) {
                run {
                    listener?.onStop()
                }
            }
            sureButton.setDebouncedClickListener(500L) {
                run {
                    listener?.onStart()
                }
            }
            closeButton.setDebouncedClickListener(500L) {
                run {
                    listener?.onStop()
                }
            }
        }
        this.title?.let {
            this.mViewBinding?.apply {
                titleView.text = it
            }

        }
    }

    fun bindData(
        title: String?,
        showSure: Boolean,
        listener: PageLifecycleListener?,
        backIconColor: Int = (ThemeTransitionManager.currentTheme as ThemeColors).baseColor,
        textColor: Int,
        topBarBackColor: Int,
        showClose: Boolean = false,

        ) {
        this.listener = listener
        this.title = title
        // If the binding does not exist yet, none of the view updates below run, but the listener
        // and title above are still stored.
        this.mViewBinding?.apply {
            titleView.text = title
        }
        this.mViewBinding?.apply {
            titleView.setTextColor(textColor)
        }
        this.mViewBinding?.apply {
            // topBarBackColor tints only the back button, while backIconColor tints the sure and
            // close buttons; with setup's defaults, for example, back gets pressedColor and the
            // other two get baseColor.
            backButton.setImageTint(topBarBackColor)
        }
        mViewBinding?.apply {
            sureButton.setVisibleOrGone(showSure)
        }
        mViewBinding?.apply {
            sureButton.setImageTint(backIconColor)
        }
        mViewBinding?.apply {
            closeButton.setVisibleOrGone(showClose)
        }
        mViewBinding?.apply {
            closeButton.setImageTint(backIconColor)
        }

    }

    /**
     * bindData for callers that pass one action: the back and close buttons run [onBack], the sure
     * button does nothing. Colours as in bindData, defaulting to the current theme's.
     */
    fun setup(
        title: String?,
        showSure: Boolean,
        onBack: () -> Unit,
        backIconColor: Int = (ThemeTransitionManager.currentTheme as ThemeColors).baseColor,
        textColor: Int = (ThemeTransitionManager.currentTheme as ThemeColors).subtitleColor,
        topBarBackColor: Int = (ThemeTransitionManager.currentTheme as ThemeColors).pressedColor,
        showClose: Boolean = false,
    ) = bindData(title, showSure, object : PageLifecycleListener {
        // Both the back and the close button report onStop, so either one runs onBack.
        override fun onStop() { onBack() }
        override fun onStart() {}
    }, backIconColor, textColor, topBarBackColor, showClose)

    fun setSureBtnEnable(enable: Boolean) {
        this.mViewBinding?.apply {
            this.sureButton?.apply {
                isEnabled = enable
                // A disabled sure button is drawn at 40% opacity and goes back to full opacity
                // when enabled again.
                if (enable) {
                    alpha = 1f
                } else {
                    alpha = 0.4f
                }
            }
        }
    }
}
