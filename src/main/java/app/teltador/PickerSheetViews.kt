package app.teltador

import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Button
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import app.launch.BaseActivity

/**
 * A row of the media import sheet (PickerBottomSheet), kind 14: the sheet closes first, then the
 * row's action (browse, take a photo, record a video) runs.
 */
internal class PickerOptionClick(
    private val sheet: PickerBottomSheet,
    private val kind: Int,
    private val option: PickerBottomSheet.Option,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            14 -> {
                sheet.dismiss()
                option.action()
            }
            else -> error("PickerOptionClick: unknown kind $kind")
        }
    }
}

/** Kind 1: the sheet's rows are announced as buttons. */
internal class OptionRoleDelegate(private val kind: Int) : AccessibilityDelegateCompat() {
    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        when (kind) {
            1 -> info.className = Button::class.java.name
            else -> error("OptionRoleDelegate: unknown kind $kind")
        }
    }
}

/** Dark navigation bar icons over a light sheet ([light] true), light icons otherwise. */
internal fun BaseActivity.setLightNavigationBar(light: Boolean) {
    WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightNavigationBars = light
}
