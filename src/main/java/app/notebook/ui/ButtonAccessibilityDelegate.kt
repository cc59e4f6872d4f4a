/*
 * Sets what a view reports to accessibility services, according to kind. Kind 1 marks the view as
 * able to open a popup; kind 0 and every other value report it as a button. Each branch first lets
 * the default delegate fill in the info.
 */
package app.notebook.ui

import android.view.View
import android.view.accessibility.AccessibilityNodeInfo

class ButtonAccessibilityDelegate(val kind: Int) : View.AccessibilityDelegate() {
    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
        when (kind) {
            0 -> {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.className = "android.widget.Button"
            }
            1 -> {
                super.onInitializeAccessibilityNodeInfo(host, info)
                // This branch leaves the class name the default delegate reported.
                info.setCanOpenPopup(true)
            }
            else -> {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.className = "android.widget.Button"
            }
        }
    }
}
