package com.google.android.material.textfield

import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import com.lp.common.uimodule.switcher.SwitchButton

/**
 * The app's accessibility delegate for a container that stands in for a hidden control (the
 * name is the build's, nothing of Material's). Kind 1: the location picker's automatic-location
 * row, whose SwitchButton is hidden from accessibility; the row is announced as a platform Switch
 * carrying the switch's checked state.
 */
class SwitchAccessibilityDelegate(private val kind: Int, private val target: Any) : View.AccessibilityDelegate() {

    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        when (kind) {
            1 -> {
                val switchButton = target as SwitchButton
                info.className = "android.widget.Switch"
                info.isCheckable = true
                info.isChecked = switchButton.isChecked
            }
            else -> error("SwitchAccessibilityDelegate: kind $kind is built nowhere")
        }
    }
}
