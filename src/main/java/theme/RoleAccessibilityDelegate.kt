package theme

import android.view.View
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

/**
 * Gives a plain view the accessibility role of a widget, so screen readers announce it as one.
 * [role] 8 is a button; other values leave the view's own role.
 */
class RoleAccessibilityDelegate(private val role: Int) : AccessibilityDelegateCompat() {
    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        if (role == ROLE_BUTTON) info.className = "android.widget.Button"
    }

    companion object {
        const val ROLE_BUTTON = 8
    }
}
