/*
 * Builds the lock settings screen and starts the setup flow for each lock type. renderSettings
 * clears the panel container and rebuilds every section in order through addSection: the app lock
 * switch, one row per LockType with its status, the security question, the delay option and, only
 * when two or more types are enabled, a primary lock chooser. It runs from onCreate, from onResume
 * and applyTheme once binder exists, and again after changes, so rows show the values stored when
 * it last ran. openLockSetup passes each type through checkLockAvailable and ensurePasswordSet.
 * Each guard shows a dialog and returns false when a step is missing; otherwise a biometric prompt
 * or a setup screen is opened.
 */
package com.lp.diary.time.lock.feature.lock

import com.lp.diary.time.lock.R
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.work.impl.model.f
import app.common.util.AppContextProvider
import app.launch.BaseActivity
import biometric.CloudJsonParser
import collections.StateCache
import androidx.core.graphics.ColorUtils
import com.google.android.gms.internal.measurement.W1_2
import com.lp.common.uimodule.switcher.SwitchButton
import com.lp.diary.time.lock.databinding.ActivityLockManagerBinding
import com.lp.diary.time.lock.feat.cnative.NativeLib
import com.lp.diary.time.lock.feature.dialog.AppDialogs
import com.elretra.biometriclibrary.util.BiometricPromptUtil
import app.dialog.DialogHelper
import app.util5.AppUtils.Companion as DimenUtils
import layout.PreferenceFactory
import app.ui.insets.ScreenInfo
import app.lifecycle.task.LockUtils
import app.lock.callbacks.LockManagerListener
import app.lock.callbacks.LockMenuAction
import app.lock.callbacks.LockOptionsSheet
import app.lock.callbacks.LockScreenAction
import app.lock.callbacks.SecurityQuestionsDialog
import app.lock.callbacks.SwitchButtonClickListener
import app.util6.ErrorReporter
import app.settings.AppSettingsUtils
import app.theme.ThemeColors
import app.theme.ThemeManager
import toggles.AppLockSwitchListener
import app.common2.PrefsStore

class LockManagerActivity : BaseActivity() {
    /**
     * Assigned in onCreate; applyTheme and onResume check isInitialized because they may run
     * before that.
     */
    lateinit var binder: ActivityLockManagerBinding

    /**
     * Held so onDestroy can cancel the prompt; assigned only after every guard in openLockSetup
     * passes.
     */
    var biometricPrompt: BiometricPromptUtil? = null

    /**
     * The theme argument is not read; renderSettings takes its colours from ThemeManager.
     */
    override fun applyTheme(theme: ThemeColors) {
        if (::binder.isInitialized) renderSettings()
    }

    /**
     * The main content view is passed for both layout arguments.
     */
    override fun getScreenInfo(): ScreenInfo {
        val layout = binder.mainContent
        return ScreenInfo(this, layout, layout, false, false, null)
    }

    override fun onResume() {
        super.onResume()
        if (::binder.isInitialized) renderSettings()
    }

    override fun onDestroy() {
        biometricPrompt?.cancel()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binder = ActivityLockManagerBinding.inflate(LayoutInflater.from(this))
        setContentView(binder.root)
        // First full build; every later call repeats it from scratch.
        renderSettings()
        // A questions dialog restored with this screen has lost its listener; it is set again.
        (supportFragmentManager.findFragmentByTag(SecurityQuestionsDialog.FRAGMENT_TAG) as? SecurityQuestionsDialog)?.listener = { renderSettings() }
    }

    /**
     * Appends an optional label and then one card holding the rows to the panels container, so the
     * order of calls is the order on screen.
     */
    fun addSection(title: String?, rows: List<LinearLayout>) {
        // Falls back to the default theme when the active one is not a ThemeColors.
        val theme = ThemeManager.getActiveTheme() as? ThemeColors ?: ThemeManager.defaultTheme()
        if (title != null) {
            val label = TextView(this)
            label.text = title
            label.setTextSize(1, 12.0f)
            // The label colour lies three quarters of the way from the background colour to the
            // subtitle colour.
            label.setTextColor(ColorUtils.blendARGB(theme.backgroundColor, theme.getSubtitleColor(), 0.75f))
            label.setPadding(DimenUtils.dpToPx(16), DimenUtils.dpToPx(22), DimenUtils.dpToPx(16), DimenUtils.dpToPx(8))
            binder.panels.addView(label)
        }
        val card = LinearLayout(this)
        card.orientation = LinearLayout.VERTICAL
        val background = GradientDrawable()
        background.setColor(theme.cardColor)
        background.cornerRadius = card.resources.getDimension(2131165265)
        card.background = background
        // Each row must be a view without a parent, which holds because every render builds new
        // rows.
        for (row in rows) {
            card.addView(row)
        }
        binder.panels.addView(card)
    }

    fun renderSettings() {
        val title = f.k(R.string.str_lock_password)
        val textColor = ThemeManager.getCurrentTheme().getSubtitleColor()
        val iconColor = ThemeManager.getCurrentTheme().getPressedColor()

        // The back action finishes the activity.
        binder.topBar.setup(
            title,
            false,
            { finish() },
            textColor = textColor,
            topBarBackColor = iconColor,
        )

        binder.mainContent.setBackgroundColor(ThemeManager.getCurrentTheme().getBackgroundColor())
        // Without this, each render would append a second copy of every section.
        binder.panels.removeAllViews()

        val appLockRow = LockOptionsSheet.buildRow(
            context = this@LockManagerActivity,
            title = getString(R.string.lock_lock_open),
        )
        // The switch shows the lock state read at render time; its changes go to
        // AppLockSwitchListener.
        val appLockSwitch = SwitchButton(this@LockManagerActivity).apply {
            isChecked = LockUtils.isLockEnabled()
            contentDescription = getString(R.string.lock_lock_open)
            setOnCheckedChangeListener(AppLockSwitchListener(this@LockManagerActivity))
        }
        appLockRow.isFocusable = true
        // A tap on the row is handled by SwitchButtonClickListener, which is given the switch.
        appLockRow.setOnClickListener(SwitchButtonClickListener(appLockSwitch, 0))
        val switchWidth = resources.getDimensionPixelSize(R.dimen.dp_32)
        val switchHeight = resources.getDimensionPixelSize(R.dimen.dp_18)
        appLockRow.addView(
            appLockSwitch,
            LinearLayout.LayoutParams(switchWidth, switchHeight),
        )
        addSection(title = null, rows = listOf(appLockRow))

        // Read once per render and shared by the method rows and the primary lock section,
        // including the options captured in the sheet action.
        val enabledTypes = LockUtils.getEnabledLockTypes()

        val securityMethodsTitle = getString(R.string.str_lock_password_option)
        // One row per LockType, in declaration order.
        val securityMethodRows = LockType.values().map { lockType ->
            val title = getString(lockType.titleRes)
            // Example: an enabled type always shows the on title; NUMERIC that is not enabled but
            // has a stored NUMERIC_PASSWORD shows the same text as a stored gesture pattern; with
            // nothing stored the off title is shown.
            val status = if (lockType in enabledTypes) {
                getString(R.string.str_lock_password_on_title)
            } else {
                val gesturePassword =
                    if (lockType == LockType.GESTURE) {
                        LockUtils.loadPatternPassword()
                    } else {
                        null
                    }
                if (gesturePassword?.isNotEmpty() == true) {
                    getString(2131952858)
                } else if (lockType == LockType.NUMERIC) {
                    // The preferences store is created on demand before it is read.
                    if (PrefsStore.instance == null) {
                        val context = AppContextProvider.context
                        val store = PrefsStore(17)
                        PrefsStore.prefs = PreferenceFactory.create(
                            0,
                            context.applicationContext,
                            context.packageName,
                            "_preferences",
                        )
                        PrefsStore.instance = store
                    }
                    PrefsStore.instance!!
                    val passwordV1 = PrefsStore.getString("NUMERIC_PASSWORD")
                    if (passwordV1?.isNotEmpty() == true) {
                        getString(2131952858)
                    } else {
                        getString(R.string.str_lock_password_off_title)
                    }
                } else {
                    getString(R.string.str_lock_password_off_title)
                }
            }
            LockOptionsSheet.buildRow(
                context = this@LockManagerActivity,
                title = title,
                detail = status,
                description = if (lockType == LockType.GESTURE) {
                    getString(R.string.lock_pattern_password_desc)
                } else {
                    getString(R.string.lock_number_password_desc)
                },
                action = LockMenuAction(this@LockManagerActivity, lockType, 1),
            ).apply {
                // The tag carries the type's value, so a row can be found with findViewWithTag.
                tag = "lock.method.${lockType.value}"
            }
        }
        addSection(title = securityMethodsTitle, rows = securityMethodRows)

        // The detail text depends only on whether a question answer is stored.
        val questionValue = if (LockUtils.loadUserQuestionAnswer() != null) {
            getString(R.string.str_lock_password_question_setting)
        } else {
            getString(R.string.str_lock_password_question_add_setting)
        }
        val questionRow = LockOptionsSheet.buildRow(
            context = this@LockManagerActivity,
            title = getString(R.string.str_lock_password_question_title),
            detail = questionValue,
            action = LockScreenAction(this@LockManagerActivity, 0),
        )
        addSection(
            getString(R.string.lock_screen_settings),
            listOf(questionRow),
        )

        // Example: 1, 3 and 5 pick the two, three and four strings; any other value, 0 included,
        // picks the five string.
        val refreshLevel = AppSettingsUtils.lock_safe_time
        // Used as the section label; the row fetches the same string again for its own title.
        val refreshTitle = getString(R.string.lock_screen_delay_open_title)
        val refreshValue = getString(
            when (refreshLevel) {
                1 -> R.string.lock_screen_delay_open_value_two
                3 -> R.string.lock_screen_delay_open_value_three
                5 -> R.string.lock_screen_delay_open_value_four
                else -> R.string.lock_screen_delay_open_value_five
            },
        )
        val refreshRow = LockOptionsSheet.buildRow(
            context = this@LockManagerActivity,
            title = getString(R.string.lock_screen_delay_open_title),
            detail = refreshValue,
            action = LockScreenAction(this@LockManagerActivity, 1),
        )
        addSection(refreshTitle, listOf(refreshRow))

        // With fewer than two enabled types there is nothing to choose between, so the primary
        // lock section is left out.
        if (enabledTypes.size < 2) {
            return
        }

        val defaultLockTitle = getString(R.string.str_lock_password_default)
        addSection(
            defaultLockTitle,
            listOf(
                LockOptionsSheet.buildRow(
                    context = this@LockManagerActivity,
                    title = getString(R.string.str_lock_password_default),
                    detail = LockUtils.getCurrentLockType()?.let { getString(it.titleRes) },
                    action = {
                        // One sheet row per enabled type; the chosen one becomes the primary lock.
                        val options = ArrayList<Pair<String, () -> Unit>>()
                        for (type in enabledTypes) {
                            // Choosing an option saves that type as primary and rebuilds the
                            // screen so the detail text updates.
                            options.add(getString(type.titleRes) to { LockUtils.savePrimaryLockType(type); renderSettings() })
                        }
                        LockOptionsSheet.showOptionsSheet(this@LockManagerActivity, getString(R.string.str_lock_password_default), options, false)
                    },
                ),
            ),
        )
    }

    /**
     * GESTURE always passes. Other types pass only when all three checks hold; they are tested
     * left to right and stop at the first failure. Otherwise a prompt dialog is shown and false is
     * returned. The flag check passes for any value other than false.
     */
    fun checkLockAvailable(lockType: LockType): Boolean {
        if (lockType == LockType.GESTURE) return true
        if (StateCache.flag != false &&
            ErrorReporter.getInstance().shouldBypassInit() &&
            NativeLib.optimizeMemoryUsage()
        ) {
            return true
        }
        val message = getString(R.string.lock_diary_password)
        AppDialogs.showPromptDialogWithText(
            4,
            this@LockManagerActivity,
            LockScreenAction(this@LockManagerActivity, 2),
            message,
        )
        return false
    }

    /**
     * Setup requires a stored security question answer; without one a dialog is shown and false is
     * returned.
     */
    fun ensurePasswordSet(): Boolean {
        if (LockUtils.loadUserQuestionAnswer() != null) return true
        val message = getString(R.string.str_lock_password_question_alert_title)
        DialogHelper.showSimpleDialog(
            activity = this@LockManagerActivity,
            content = message,
            callback = LockManagerListener(this@LockManagerActivity, 1),
        )
        return false
    }

    /**
     * Each branch returns early at the first failed guard, so nothing is started.
     */
    fun openLockSetup(type: LockType) {
        when (type) {
            LockType.BIOMETRIC -> {
                val prompt = BiometricPromptUtil(this@LockManagerActivity)
                // When the prompt is unavailable this returns without showing anything here.
                if (!prompt.isAvailable(true)) return
                if (!checkLockAvailable(type)) return
                if (!ensurePasswordSet()) return
                // Stored only once all guards pass, so onDestroy cancels a prompt that was
                // actually started.
                biometricPrompt = prompt
                prompt.callback = object : CloudJsonParser {
                    override fun doOnResult(success: Boolean) {
                        // enableBiometricLock repeats the availability check before writing
                        // anything.
                        if (success) enableBiometricLock(this@LockManagerActivity)
                    }

                    // Cancelling leaves the stored flags untouched.
                    override fun doOnCancel() {
                    }
                }
                prompt.authenticate(
                    f.k(R.string.str_lock_page_password),
                    f.k(R.string.str_biometric_open),
                    f.k(R.string.str_cancel),
                )
            }

            // Uses the same guards as biometric, without the prompt; on success the numeric setup
            // screen is started.
            LockType.NUMERIC -> {
                if (!checkLockAvailable(type)) return
                if (!ensurePasswordSet()) return
                val bundle = W1_2.x(*emptyArray<Pair<String, Any?>>())
                val intent = Intent(
                    this@LockManagerActivity,
                    NumericPasswordSetupActivity::class.java,
                ).putExtras(bundle)
                startActivity(intent)
            }

            // checkLockAvailable is skipped because it always passes for GESTURE.
            LockType.GESTURE -> {
                if (!ensurePasswordSet()) return
                val bundle = W1_2.x(*emptyArray<Pair<String, Any?>>())
                val intent = Intent(
                    this@LockManagerActivity,
                    PatternLockActivity::class.java,
                ).putExtras(bundle)
                startActivity(intent)
            }
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0

        /**
         * Runs after a successful biometric prompt: it writes OPEN_BIOMETRIC_LOCK and then
         * OPEN_LOCK as true and rebuilds the screen, so the app lock switch and the biometric row
         * show the new state.
         */
        @JvmStatic
        fun enableBiometricLock(activity: LockManagerActivity) {
            if (!activity.checkLockAvailable(LockType.BIOMETRIC)) return
            // The store is created on demand if missing, before each write.
            if (PrefsStore.instance == null) {
                val context = AppContextProvider.context
                val store = PrefsStore(17)
                PrefsStore.prefs = PreferenceFactory.create(
                    0,
                    context.applicationContext,
                    context.packageName,
                    "_preferences",
                )
                PrefsStore.instance = store
            }
            PrefsStore.instance!!
            PrefsStore.putBoolean("OPEN_BIOMETRIC_LOCK", true)
            if (PrefsStore.instance == null) {
                val context = AppContextProvider.context
                val store = PrefsStore(17)
                PrefsStore.prefs = PreferenceFactory.create(
                    0,
                    context.applicationContext,
                    context.packageName,
                    "_preferences",
                )
                PrefsStore.instance = store
            }
            PrefsStore.instance!!
            PrefsStore.putBoolean("OPEN_LOCK", true)
            activity.renderSettings()
        }
    }
}
