/*
 * Bundles a screen's views, padding switches, status-bar preference, keyboard avoidance and
 * optional navigation-bar colour supplier for the padding listener and the style updater.
 */
package app.ui.insets

import android.view.View
import androidx.appcompat.app.AppCompatActivity

data class ScreenInfo(
    val activity: AppCompatActivity?,
    val rootView: View?,
    val contentPanel: View?,
    val notNeedStatusBarPadding: Boolean,
    val notNeedNavigationBarPadding: Boolean,
    val isLightBgStatusBar: Boolean? = null,
    val avoidKeyboard: Boolean = false,
    val navigationBarBackgroundColor: (() -> Int)? = null
)
