/*
 * Shows a settings screen whose one switch is stored as the BROWSE_MEDIA_FOLDERS boolean in
 * PrefsStore. onCreate inflates the binding, then colours the views. It wires the close button,
 * creates the PrefsStore store and preferences file if none exists, and then binds the switch to
 * the stored value. Later theme changes arrive through applyTheme, which recolours only once the
 * binding exists.
 */
package com.lp.diary.time.lock.feature.setting

import androidx.core.view.ViewCompat
import android.os.Bundle
import app.task.LaboratoryBinding
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import app.util5.AppUtils.Companion.setImageTint
import app.common.util.AppContextProvider
import app.ui.insets.ScreenInfo
import app.launch.BaseActivity
import app.common2.PrefsStore
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager

class LaboratoryActivity : BaseActivity() {
    lateinit var binding: LaboratoryBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = LaboratoryBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The safe cast yields null when the transition manager's theme is not a ThemeColors, and
        // ThemeManager's theme is used instead.
        val currentTheme = ThemeTransitionManager.instance.currentTheme as? ThemeColors
        val safeTheme = currentTheme ?: ThemeManager.currentTheme
        applyThemeColors(safeTheme)

        binding.closeLaboratory.setOnClickListener {
            finish()
        }

        // Lazily create the shared preferences store backed by the default preferences file
        if (PrefsStore.instance == null) {
            val appContext = AppContextProvider.context
            val store = PrefsStore()
            // Mode 0 is Context.MODE_PRIVATE.
            PrefsStore.prefs = appContext.applicationContext.getSharedPreferences(
                appContext.packageName + "_preferences",
                0
            )
            // Setting instance last means later launches skip this block and reuse the same prefs.
            PrefsStore.instance = store
        }
        PrefsStore.instance!!
        val isSwitchOn = PrefsStore.getBoolean("BROWSE_MEDIA_FOLDERS", false)
        binding.switchButton.apply {
            // The stored value is applied before the listener is attached, so loading it does not
            // write it back.
            setChecked(isSwitchOn)
            setOnCheckedChangeListener { _, isChecked ->
                PrefsStore.putBoolean("BROWSE_MEDIA_FOLDERS", isChecked)
            }
            // A click flips the current checked state through setChecked.
            setOnClickListener {
                setChecked(!isChecked())
            }
            // Accessibility services hear a checkable control with its current state.
            val switchView = this
            ViewCompat.setAccessibilityDelegate(
                this,
                object : AccessibilityDelegateCompat() {
                    override fun onInitializeAccessibilityNodeInfo(host: android.view.View, info: AccessibilityNodeInfoCompat) {
                        super.onInitializeAccessibilityNodeInfo(host, info)
                        info.isCheckable = true
                        // The state is read each time node info is built, so a later toggle is
                        // reported as it now stands.
                        info.isChecked = switchView.isChecked()
                    }
                }
            )
        }
    }

    /**
     * The root serves as both root and content panel; status and navigation bar padding are
     * applied, and the keyboard is not avoided.
     */
    override fun getScreenInfo(): ScreenInfo {
        return ScreenInfo(
            activity = this,
            rootView = binding.root,
            contentPanel = binding.root,
            notNeedStatusBarPadding = false,
            notNeedNavigationBarPadding = false,
            avoidKeyboard = false
        )
    }

    override fun applyTheme(theme: ThemeColors) {
        // applyTheme can arrive before onCreate has inflated the binding, and applyThemeColors
        // reads binding.
        if (theme != null && ::binding.isInitialized) {
            applyThemeColors(theme)
        }
    }

    fun applyThemeColors(theme: ThemeColors) {
        // Title, summary and close icon take the subtitle colour; the subtitle and hint take the
        // outline colour.
        binding.root.setBackgroundColor(theme.getBackgroundColor())
        theme.applyToCard(binding.card)
        binding.summaryText.setTextColor(theme.getSubtitleColor())
        binding.closeLaboratory.setImageTint(theme.getSubtitleColor())
        binding.titleText.setTextColor(theme.getSubtitleColor())
        binding.subtitleText.setTextColor(theme.getOutlineColor())
        binding.hintText.setTextColor(theme.getOutlineColor())
    }
}
