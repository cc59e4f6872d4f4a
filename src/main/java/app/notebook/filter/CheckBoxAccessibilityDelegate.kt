/*
 * Makes a view report itself to accessibility services as a checkbox whose checked state is fixed
 * when the delegate is built. Every value of kind runs the same node setup, so kind does not
 * change what is announced.
 */
package app.notebook.filter

import android.view.View
import androidx.core.view.AccessibilityDelegateCompat as ViewAccessibilityDelegate
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat as NodeInfoWrapper

class CheckBoxAccessibilityDelegate(
    val checked: Boolean,
    val kind: Int,
) : ViewAccessibilityDelegate() {
    /**
     * The superclass fills in the default node first. Class name, checkability and checked state
     * are then overwritten, so a screen reader announces a checkbox whatever the host view's real
     * class is.
     */
    override fun onInitializeAccessibilityNodeInfo(host: View, info: NodeInfoWrapper) {
        when (kind) {
            0 -> {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.setClassName("android.widget.CheckBox")
                info.setCheckable(true)
                info.setChecked(checked)
            }
            1 -> {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.setClassName("android.widget.CheckBox")
                info.setCheckable(true)
                info.setChecked(checked)
            }
            else -> {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.setClassName("android.widget.CheckBox")
                info.setCheckable(true)
                info.setChecked(checked)
            }
        }
    }
}
