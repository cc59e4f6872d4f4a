/*
 * Locks the app behind a gesture pattern, a numeric PIN or a biometric prompt; when opened in
 * setting mode it shows a separate pattern view instead, with its own change listener. onCreate
 * binds the views, chooses the mode from the "is_setting" extra and wires listeners, then in
 * unlock mode calls setLockType with the stored lock type. setLockType switches which input is
 * visible and recolours the screen through applyTheme, which takes its background from
 * lockBackgroundColor. Each biometric attempt is tagged with attemptCount, so results and timeouts
 * from a replaced attempt are ignored. showFallback moves to another enabled lock type, and
 * finishWithResult ends the screen with RESULT_OK.
 */
package com.lp.diary.time.lock.feature.lock

import androidx.core.view.WindowInsetsControllerCompat
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.ColorUtils
import androidx.work.impl.model.f
import app.launch.BaseActivity
import app.callbacks.BackPressCallback
import cells.HitCellView
import com.github.ihsg.patternlocker.DefaultLockerNormalCellView
import com.github.ihsg.patternlocker.PatternLockerView
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.gms.internal.measurement.W1_2
import com.elretra.biometriclibrary.util.BiometricPromptUtil
import app.callbacks2.Closeables
import app.common.util.AppContextProvider
import app.lock.callbacks.PatternLockAction
import app.lock.callbacks.PatternLockEnabler
import app.lock.callbacks.SecurityQuestionsDialog
import patterns.PatternChangeHandler
import biometric.CloudJsonParser
import app.common2.PrefsStore
import app.ui.insets.ScreenInfo
import app.lifecycle.task.LockUtils
import settings.UtilKotlin
import layout.PreferenceFactory
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.util5.AppUtils
import app.wrapper.TaggedWrapper

class PatternLockActivity : BaseActivity() {

    companion object {
        const val STATE_IDLE = 0

        /**
         * Uses the transition manager's current theme when it is a ThemeColors, else
         * ThemeManager's; a dark or special theme gives Dark and anything else gives Light. The
         * result sets the gesture colours, the status bar lightness and the gesture background.
         */
        @JvmStatic
        fun getPaperStyle(): PaperPatternStyle {
            val theme = ThemeTransitionManager.instance.getCurrentTheme() as? ThemeColors
                ?: ThemeManager.getCurrentTheme()
            return if (theme.isDarkMode() || theme.isSpecialTheme())
                PaperPatternStyle.Dark
            else
                PaperPatternStyle.Light
        }

        /**
         * Matches only when both lists have the same size and equal values at every index: [1,2,3]
         * against [1,2,3] is true, [1,2] against [1,2,3] is false at the size check, and two empty
         * lists are true.
         */
        @JvmStatic
        fun equalsIgnoreEmpty(activity: PatternLockActivity, first: ArrayList<Int>, second: List<Int>): Boolean {
            if (first.size == second.size) {
                for (i in first.indices) {
                    if (first[i] != second[i]) return false
                }
                return true
            }
            return false
        }
    }

    /**
     * Assigned in onCreate only after every required child view is found; methods that run earlier
     * must check isInitialized first.
     */
    lateinit var binder: ActivityPatternLockBinding

    /**
     * Stays null until setLockType runs; while null, lockBackgroundColor takes its else branch and
     * applyTheme uses the non-numeric, non-gesture colours.
     */
    var lockType: LockType? = null

    var biometricUtil: BiometricPromptUtil? = null
    /**
     * The 5-second biometric fallback posted on secondaryContainer; a counted setLockType and
     * onDestroy remove it.
     */
    var pendingTimeout: Runnable? = null
    /**
     * Raised by every counted setLockType and by onDestroy; biometric callbacks capture the value
     * at start and act only while it is unchanged.
     */
    var attemptCount = 0

    /**
     * Filled in unlock mode from the stored pattern, with null entries dropped.
     */
    val savedPattern = ArrayList<Int>()

    var autoStart = true

    /**
     * The same container is passed as both root views, and the navigation bar colour is a function
     * reference, so it is read again each time rather than fixed now.
     */
    override fun getScreenInfo(): ScreenInfo {
        val root = binder.secondaryContainer
        return ScreenInfo(this, root, root, false, false, null, navigationBarBackgroundColor = ::lockBackgroundColor)
    }

    @Suppress("DEPRECATION")
    override fun applyTheme(appTheme: ThemeColors) {
        // applyTheme may be reached before onCreate binds the views; reading the lateinit binder
        // then would throw, so nothing is done.
        if (!this::binder.isInitialized) return

        val theme = ThemeTransitionManager.instance.getCurrentTheme() as? ThemeColors
            ?: ThemeManager.getCurrentTheme()
        val isPassword = lockType == LockType.NUMERIC
        val isPattern = lockType == LockType.GESTURE
        val bgColor = lockBackgroundColor()

        (binder.secondaryContainer as ConstraintLayout).setBackgroundColor(bgColor)

        val titleTextColor = Closeables.getTitleTextColor()
        binder.titleText.setTextColor(titleTextColor)

        // The gesture screen takes every colour from the paper style so the pattern, its icon,
        // title and error text all match its background.
        if (isPattern) {
            val style = getPaperStyle()
            style.applyTo(binder.patternLocker as PatternLockerView)
            AppUtils.setImageTint(binder.patternIcon as ImageView, style.text)
            (binder.patternTitle as TextView).setTextColor(style.text)
            binder.paperError.setTextColor(style.error)
            binder.switchMethodText.setTextColor(style.text)
            binder.securityQuestionText.setTextColor(style.secondary)
        } else {
            val primary =
                if (isPassword) Closeables.getTitleTextColor() else theme.getSubtitleColor()

            binder.switchMethodText.setTextColor(primary)

            val secondary =
                if (isPassword) {
                    if (Closeables.isDarkTheme())
                        Color.rgb(160, 160, 166)
                    else
                        Color.rgb(115, 115, 118)
                } else {
                    theme.getSubtitleColor()
                }

            binder.securityQuestionText.setTextColor(secondary)
        }

        window.navigationBarColor = bgColor

        val decorView = window.decorView
        val controller: WindowInsetsControllerCompat = WindowInsetsControllerCompat(window, decorView)

        // Status bar icons go dark when the gesture paper is Light, when the PIN screen's theme is
        // not dark, or otherwise when the theme is not special.
        val lightStatus =
            when {
                isPattern -> getPaperStyle() == PaperPatternStyle.Light
                isPassword -> !theme.isDarkMode()
                else -> !theme.isSpecialTheme()
            }

        // Navigation icons follow the real background: rgb(250,250,250) has luminance about 0.96,
        // giving dark icons, while rgb(20,20,22) is about 0.007 and gives light icons.
        val lightNavigation = ColorUtils.calculateLuminance(bgColor) > 0.5

        with(controller) {
            setAppearanceLightStatusBars(lightStatus)
            setAppearanceLightNavigationBars(lightNavigation)
        }

        binder.numericInput.updateColors()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated with no parent and attachToRoot false; this same view is later passed to
        // setContentView.
        val view = LayoutInflater.from(this).inflate(2131558433, null, false)

        // Bind each required child view; the id of the first missing one is reported.
        var missingId = 2131362011
        // Each lookup that yields null leaves the whole run block through the labelled return, so
        // missingId still holds the id that was being looked up.
        val inflated = run inflate@{
            val firstIcon = D1_2.n(2131362011, view) as ImageView? ?: return@inflate null
            missingId = 2131362103
            val firstText = D1_2.n(2131362103, view) as TextView? ?: return@inflate null
            missingId = 2131362053
            val secondText = D1_2.n(2131362053, view) as TextView? ?: return@inflate null
            missingId = 2131362648
            val secondIcon = D1_2.n(2131362648, view) as ImageView? ?: return@inflate null
            missingId = 2131363165
            val numericInput = D1_2.n(2131363165, view) as NumericPasswordInputView? ?: return@inflate null
            missingId = 2131363166
            val scrollView = D1_2.n(2131363166, view) as ScrollView? ?: return@inflate null
            missingId = 2131363167
            val thirdText = D1_2.n(2131363167, view) as TextView? ?: return@inflate null
            missingId = 2131363200
            val fourthText = D1_2.n(2131363200, view) as TextView? ?: return@inflate null
            missingId = 2131363201
            val thirdIcon = D1_2.n(2131363201, view) as ImageView? ?: return@inflate null
            missingId = 2131363202
            val firstPattern = D1_2.n(2131363202, view) as PatternLockerView? ?: return@inflate null
            missingId = 2131363203
            val patternRow = D1_2.n(2131363203, view) as LinearLayout? ?: return@inflate null
            missingId = 2131363204
            val fifthText = D1_2.n(2131363204, view) as TextView? ?: return@inflate null
            missingId = 2131363216
            val secondPattern = D1_2.n(2131363216, view) as PatternLockerView? ?: return@inflate null
            // The root view fills both ConstraintLayout slots of the binding, the first and
            // fifteenth arguments.
            val rootLayout = view as ConstraintLayout
            missingId = 2131363649
            val sixthText = D1_2.n(2131363649, view) as TextView? ?: return@inflate null
            ActivityPatternLockBinding(
                rootLayout, firstIcon, firstText, secondText, secondIcon, numericInput,
                scrollView, thirdText, fourthText, thirdIcon, firstPattern, patternRow,
                fifthText, secondPattern, rootLayout, sixthText
            )
        }
        // The id is turned into its resource name for the exception message.
        if (inflated == null) {
            val resourceName = view.resources.getResourceName(missingId)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        }
        binder = inflated
        setContentView(view)

        // A missing extra counts as setting mode.
        val isSetting = intent.getBooleanExtra("is_setting", true)
        // Only unlock mode clears this flag; finishWithResult sets it back to true.
        if (!isSetting) {
            UtilKotlin.isSetting = false
        }

        // Setting mode without a stored security answer closes at once, before any listener is
        // attached.
        if (isSetting && LockUtils.loadUserQuestionAnswer() == null) {
            finish()
            return
        }

        // Tied to this activity's lifecycle, so the dispatcher drops it on destroy.
        onBackPressedDispatcher.addCallback(this, BackPressCallback(1, this))
        val bgColor = (ThemeTransitionManager.instance.getCurrentTheme() as ThemeColors).getBackgroundColor()
        (binder.secondaryContainer as ConstraintLayout).setBackgroundColor(bgColor)

        AppUtils.setImageTint(
            binder.closeIcon,
            ThemeManager.getCurrentTheme().getPressedColor()
        )

        val subtitleColor = ThemeManager.getCurrentTheme().getSubtitleColor()
        binder.lockMessage.setTextColor(subtitleColor)
        binder.securityQuestionText.setTextColor(ThemeManager.getCurrentTheme().getSubtitleColor())
        // Every tap target is debounced by 500 ms; each PatternLockAction gets a distinct number,
        // 0 to 5, in this screen.
        AppUtils.setDebouncedClickListener(binder.biometricIcon, 500L, PatternLockAction(this, 0))

        if (isSetting) {
            binder.lockMessage.text = f.k(2131952842)
            AppUtils.forceInvisible(binder.securityQuestionText)
            AppUtils.setVisible(binder.closeIcon)
            AppUtils.setDebouncedClickListener(binder.closeIcon, 500L, PatternLockAction(this, 5))

            // Colours the setting pattern's normal cells from the current theme's today and
            // selected colours, and the hit cell view reuses two further values of the same style.
            val style = (binder.settingPatternLocker.normalCellView as DefaultLockerNormalCellView).b
            style.b =
                (ThemeTransitionManager.instance.getCurrentTheme() as? ThemeColors
                    ?: ThemeManager.getCurrentTheme()).getTodayColor()
            style.a =
                (ThemeTransitionManager.instance.getCurrentTheme() as? ThemeColors
                    ?: ThemeManager.getCurrentTheme()).getSelectedColor()

            // Input stays disabled until the posted PatternLockEnabler runs from the view's
            // message queue.
            binder.settingPatternLocker.isEnabled = false
            binder.settingPatternLocker.post(PatternLockEnabler(this, 1))

            binder.settingPatternLocker.setHitCellView(
                HitCellView(1).apply {
                    primaryColor = style.c
                    secondaryColor = style.d
                }
            )

            binder.settingPatternLocker.setOnPatternChangedListener(TaggedWrapper(14, this))
        } else {
            AppUtils.setVisible(binder.securityQuestionText)
            AppUtils.forceInvisible(binder.closeIcon)

            // Nothing is added when no pattern is stored.
            LockUtils.loadPatternPassword()?.let {
                savedPattern.addAll(it.filterNotNull())
            }

            binder.lockMessage.text = f.k(2131952842)

            // INVISIBLE keeps the setting pattern's layout space while hiding it.
            binder.settingPatternLocker.visibility = View.INVISIBLE

            binder.patternLocker.isEnabled = false
            binder.patternLocker.post(PatternLockEnabler(this, 0))

            binder.patternLocker.setOnPatternChangedListener(PatternChangeHandler(16, this))

            // With a stored answer the security question opens through action 1, and a questions
            // dialog restored with the screen finishes it on a correct answer.
            if (LockUtils.loadUserQuestionAnswer() != null) {

                AppUtils.setDebouncedClickListener(binder.securityQuestionText, 500L, PatternLockAction(this, 1))
                // A questions dialog restored with this screen has lost its listener; it is set again.
                (supportFragmentManager.findFragmentByTag(SecurityQuestionsDialog.FRAGMENT_TAG) as? SecurityQuestionsDialog)?.listener = { ok -> if (ok) finishWithResult() }

            } else {

                // With no answer the text is hidden, yet it still gets action 2.
                AppUtils.forceInvisible(binder.securityQuestionText)
                AppUtils.setDebouncedClickListener(binder.securityQuestionText, 500L, PatternLockAction(this, 2))

            }

            binder.numericInput.onComplete = PatternLockAction(this, 3)

            AppUtils.setDebouncedClickListener(binder.switchMethodText, 500L, PatternLockAction(this, 4))

            applyTheme(ThemeManager.getCurrentTheme())

            // No stored type falls back to GESTURE, and the switch counts as a new attempt.
            val type =
                LockUtils.getCurrentLockType()

            setLockType(
                type ?: LockType.GESTURE,
                true
            )
        }
    }

    /**
     * A counted call first raises attemptCount and drops the pending timeout and prompt, so late
     * results from the old attempt are ignored. showFallback passes false, keeping the current
     * attempt number; fallbackDone then stops a second fallback from the same attempt.
     */
    fun setLockType(newType: LockType?, countAttempt: Boolean) {
        if (countAttempt) {
            attemptCount++
            pendingTimeout?.let {
                binder
                    .secondaryContainer
                    .removeCallbacks(it)
            }

            biometricUtil?.cancel()
            biometricUtil = null
        }

        lockType = newType
        applyTheme(ThemeManager.getCurrentTheme())

        // Both inputs are cleared so an old partial entry cannot carry into the new method.
        binder.numericInput.clearInput()

        binder.patternLocker.clearHitState()

        AppUtils.setVisibleOrInvisible(
            binder.numericContainer,
            newType == LockType.NUMERIC
        )
        setPatternVisible(newType == LockType.GESTURE)
        binder.biometricIcon.visibility =
            if (newType == LockType.BIOMETRIC) View.VISIBLE else View.INVISIBLE
        binder.lockMessage.visibility =
            if (newType == LockType.BIOMETRIC) View.VISIBLE else View.INVISIBLE
        binder.lockMessage.setText(
            if (newType == LockType.BIOMETRIC) 2131952854 else 2131952842
        )
        binder.titleText.setText(2131952872)

        AppUtils.setVisibleOrInvisible(
            binder.securityQuestionText,
            LockUtils.loadUserQuestionAnswer() != null
        )
        // Switching is offered only when more than one lock type is enabled.
        AppUtils.setVisibleOrInvisible(
            binder.switchMethodText,
            LockUtils.getEnabledLockTypes().size > 1
        )

        if (newType == LockType.BIOMETRIC) {
            // Lazily create the shared preference store
            if (PrefsStore.instance == null) {
                val context = AppContextProvider.context
                // prefs is set before instance, so a non-null instance means prefs is ready.
                val store = PrefsStore(17)
                PrefsStore.prefs = PreferenceFactory.create(
                    0,
                    context.applicationContext,
                    context.packageName,
                    "_preferences"
                )
                PrefsStore.instance = store
            }

            // With the OPEN_BIOMETRIC_LOCK preference off, the biometric screen only shows its
            // icon and message, and no prompt starts.
            if (PrefsStore.getBoolean("OPEN_BIOMETRIC_LOCK", false)) {
                // Example: attempt 3 starts and the user switches method, raising attemptCount to
                // 4; any later result or timeout from attempt 3 sees 3 ≠ 4 and does nothing.
                val attempt = attemptCount
                // Cancel, failure and the 5-second timeout can all fire for one attempt; this flag
                // lets only the first one call showFallback.
                var fallbackDone = false
                val fallback: () -> Unit = {
                    if (attempt == attemptCount && !fallbackDone) {
                        fallbackDone = true
                        showFallback(true)
                    }
                }

                val util = BiometricPromptUtil(this)
                biometricUtil = util
                // Falls back at once and returns before any timeout is posted.
                if (!util.isAvailable(false)) {
                    fallback()
                    return
                }

                util.callback = object : CloudJsonParser {
                    override fun doOnResult(success: Boolean) {
                        if (attempt == attemptCount) {
                            if (success) finishWithResult() else fallback()
                        }
                    }

                    // Goes through fallback, which checks the attempt number itself.
                    override fun doOnCancel() = fallback()
                }

                try {
                    // Hides the pattern, PIN, message and question text while the system prompt is
                    // up.
                    showFallback(false)
                    util.authenticate(
                        f.k(2131952853),
                        f.k(2131952848),
                        f.k(2131952018)
                    )
                } catch (e: Exception) {
                    fallback()
                }

                // If no result arrives within 5000 ms, the screen falls back. A success finishes
                // the activity, and onDestroy then removes this runnable.
                val failRunnable = Runnable { fallback() }
                binder.secondaryContainer.postDelayed(failRunnable, 5000)
                pendingTimeout = failRunnable
            }
        }
    }

    /**
     * The error text is hidden on every switch so an old error never shows with a fresh pattern.
     */
    fun setPatternVisible(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.INVISIBLE
        binder.container.visibility = visibility
        binder.patternLocker.visibility = visibility
        AppUtils.forceInvisible(binder.paperError)
    }

    override fun onDestroy() {
        // Raising the counter here makes any biometric callback that arrives after destroy do
        // nothing.
        attemptCount++
        pendingTimeout?.let { binder.secondaryContainer.removeCallbacks(it) }
        biometricUtil?.cancel()
        super.onDestroy()
    }

    /**
     * From a biometric failure, switches to the first enabled non-biometric type without counting
     * a new attempt; the return leaves showFallback. Otherwise, or if no such type exists, hides
     * both inputs and shows the message and question text only for a biometric fallback.
     */
    fun showFallback(fromBiometric: Boolean) {
        if (fromBiometric) {
            LockUtils
                .getEnabledLockTypes()
                .firstOrNull { it != LockType.BIOMETRIC }
                ?.also {
                    setLockType(it, false)
                    return
                }
        }

        setPatternVisible(false)

        // GONE, unlike the INVISIBLE used in setLockType, also frees the PIN area's space.
        binder.numericContainer.visibility = View.GONE

        AppUtils.setVisibleOrInvisible(
            binder.lockMessage,
            fromBiometric
        )

        AppUtils.setVisibleOrInvisible(
            binder.securityQuestionText,
            fromBiometric && LockUtils
                .loadUserQuestionAnswer() != null
        )
    }

    /**
     * Gesture follows the paper style, PIN uses fixed near-black or near-white, and biometric or
     * unset uses the transition theme's background.
     */
    fun lockBackgroundColor(): Int =
        when (lockType) {

            LockType.GESTURE ->
                getPaperStyle().background

            LockType.NUMERIC -> {

                val theme = ThemeTransitionManager.instance.getCurrentTheme() as? ThemeColors
                    ?: ThemeManager.getCurrentTheme()

                if (theme.isDarkMode())
                    Color.rgb(20, 20, 22)
                else
                    Color.rgb(250, 250, 250)
            }

            else ->
                (ThemeTransitionManager.instance
                    .getCurrentTheme() as ThemeColors)
                    .getBackgroundColor()
        }

    /** The PIN matched the stored one: unlocked, as after a matching pattern. */
    fun onPasswordVerified() {
        finishWithResult()
    }

    /**
     * RESULT_OK is set before finish so the caller receives it. The setting flag is restored, and
     * settings load only when isSettingLoaded is exactly false.
     */
    fun finishWithResult() {
        setResult(RESULT_OK)
        finish()
        UtilKotlin.isSetting = true
        if (UtilKotlin.isSettingLoaded == false) {
            UtilKotlin.loadSetting()
        }
    }
}
