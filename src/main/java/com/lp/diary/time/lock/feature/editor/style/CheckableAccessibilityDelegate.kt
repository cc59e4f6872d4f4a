package com.lp.diary.time.lock.feature.editor.style

import android.view.View
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

/**
 * Announces a row or cell as a checkable choice: a radio button when [singleChoice], else a check
 * box, checked when [checked].
 */
class CheckableAccessibilityDelegate(
    private val singleChoice: Boolean,
    private val checked: Boolean,
) : AccessibilityDelegateCompat() {
    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        info.className = if (singleChoice) "android.widget.RadioButton" else "android.widget.CheckBox"
        info.isCheckable = true
        info.isChecked = checked
    }
}
