package com.lp.diary.time.lock.feature.dialog

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import app.glass.GlassEdgeDrawable
import java.util.function.Consumer

/**
 * Holds a fixed set of window styling values and reapplies them each time a Boolean arrives.
 */
private class WindowStyleConsumer(
    private val enabled: Boolean,
    private val statusBarColor: Int,
    private val navigationBarColor: Int,
    private val animator: GlassEdgeDrawable,
    private val window: Window,
    private val lightStatusBar: Boolean,
    private val cornerRadius: Float,
    private val decorView: View,
    private val marginTop: Int,
    private val marginBottom: Int,
    private val background: ColorDrawable
) : Consumer<Boolean> {

    override fun accept(param: Boolean) {
        // Only statusBarUpdate comes from the argument. Every other value is the one captured when
        // this object was built.
        applyDialogStyle(
            themeEnabled = this.enabled,
            statusBarBaseColor = this.statusBarColor,
            navigationBarBaseColor = this.navigationBarColor,
            animator = this.animator,
            window = this.window,
            lightStatusBar = this.lightStatusBar,
            cornerRadius = this.cornerRadius,
            decorView = this.decorView,
            marginTop = this.marginTop,
            marginBottom = this.marginBottom,
            background = this.background,
            statusBarUpdate = param,
        )
    }
}

/**
 * Styles a dialog window: with the theme on, the bar colours and the light status bar icons are
 * set (the status bar only when [statusBarUpdate] asks for it), the content keeps [marginTop] and
 * [marginBottom] clear, and the window takes [background]; the glass edge is redrawn.
 */
private fun applyDialogStyle(
    themeEnabled: Boolean,
    statusBarBaseColor: Int,
    navigationBarBaseColor: Int,
    animator: GlassEdgeDrawable,
    window: Window,
    lightStatusBar: Boolean,
    cornerRadius: Float,
    decorView: View,
    marginTop: Int,
    marginBottom: Int,
    background: ColorDrawable,
    statusBarUpdate: Boolean,
) {
    if (!themeEnabled) return
    if (statusBarUpdate) {
        window.statusBarColor = statusBarBaseColor
        androidx.core.view.WindowCompat.getInsetsController(window, decorView).isAppearanceLightStatusBars = lightStatusBar
    }
    window.navigationBarColor = navigationBarBaseColor
    window.setBackgroundDrawable(background)
    decorView.setPadding(decorView.paddingLeft, marginTop, decorView.paddingRight, marginBottom)
    if (cornerRadius > 0f) {
        decorView.clipToOutline = true
    }
    animator.invalidateSelf()
}
