/*
 * Builds a settings screen: onCreate inflates the layout, checks that every required child view is
 * present, packs them into a SettingsPageBinding, colours them from the current theme and attaches
 * listeners that each carry a small integer code. The binding is stored in binder, which
 * applyThemeColors, updateModeLabel, setAnimationMode and getScreenInfo all read, so none of them
 * may run before onCreate assigns it. Stored values from AppSettingsUtils, AppUtils and the image
 * compression config set the starting state of the switches, radio buttons and labels.
 * setAnimationMode keeps the three radio buttons, cardFour and the saved animation mode in step.
 */
package com.lp.diary.time.lock.feature.setting

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import app.backup.ObserverWrapper
import app.common2.CameraCompat
import app.common2.DateTimeHelper
import app.common2.FlagProvider
import app.common2.PrefsStore
import app.common2.ProbeSupplier
import app.common2.SettingsProvider
import app.databinding.SettingsPageBinding
import app.display.AppState
import app.launch.BaseActivity
import app.setting.ui.AnimationTextWatcher
import app.setting.ui.SettingClickListener
import app.setting.ui.SettingOneArgAction
import app.settings.AppSettingsUtils
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.ui.insets.ScreenInfo
import app.util5.AppUtils
import app.common.util.AppContextProvider
import com.google.android.gms.internal.measurement.D1_2
import com.lp.common.uimodule.switcher.SwitchButton
import com.lp.common.uimodule.view.CommonCloseTopBar
import app.common.util.ColorResolver
import app.util7.AppUtils as ImageCompressConfig
import layout.PreferenceFactory
import richeditor.view.RichFocusChangeListener

class CommonSettingActivity : BaseActivity(){

    companion object {
        /**
         * Animation mode value that checks radioOne in setAnimationMode; modes 1 and 2 are written
         * as plain literals there.
         */
        const val DEFAULT_STATE: Int = 0
    }

    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binder: SettingsPageBinding

    init {
        System.currentTimeMillis()
    }

    /**
     * Reuses applyThemeColors, so the screen is coloured the same way on first show and on later
     * theme callbacks.
     */
    override fun applyTheme(themeColors: ThemeColors) {
        applyThemeColors(themeColors)
    }

    /**
     * Passes binder.scrollView for both view arguments, so this also needs binder to be assigned.
     */
    override fun getScreenInfo(): ScreenInfo {
        return ScreenInfo(
            this,
            binder.scrollView,
            binder.scrollView,
            false,
            false
        )
    }

    /**
     * Text views are split between the subtitle and outline colours one by one; a label added to
     * the layout keeps its layout colour until it is listed here.
     */
    fun applyThemeColors(themeColors: ThemeColors) {
        val backgroundColor = themeColors.getBackgroundColor()
        binder.scrollView.setBackgroundColor(backgroundColor)
        themeColors.applyToCard(binder.cardOne)
        themeColors.applyToCard(binder.cardThree)
        themeColors.applyToCard(binder.cardTwo)
        themeColors.applyToCard(binder.cardFour)

        binder.textNine.setTextColor(themeColors.getSubtitleColor())
        binder.textFive.setTextColor(themeColors.getSubtitleColor())
        binder.textEighteen.setTextColor(themeColors.getOutlineColor())
        AppUtils.setImageTint(binder.imageTwo, themeColors.getOutlineColor())
        AppUtils.setImageTint(binder.imageOne, themeColors.getSubtitleColor())
        binder.textThirteen.setTextColor(themeColors.getOutlineColor())
        binder.textFifteen.setTextColor(themeColors.getSubtitleColor())

        binder.textTwentyThree.setTextColor(themeColors.getOutlineColor())
        binder.textEight.setTextColor(themeColors.getSubtitleColor())
        binder.textTwentyTwo.setTextColor(themeColors.getOutlineColor())
        binder.textFour.setTextColor(themeColors.getSubtitleColor())

        binder.textSixteen.setTextColor(themeColors.getOutlineColor())
        binder.textFourteen.setTextColor(themeColors.getSubtitleColor())
        binder.textTwentyOne.setTextColor(themeColors.getOutlineColor())
        binder.textTwelve.setTextColor(themeColors.getSubtitleColor())

        binder.textTwenty.setTextColor(themeColors.getOutlineColor())
        binder.textSix.setTextColor(themeColors.getSubtitleColor())
        binder.textSeven.setTextColor(themeColors.getOutlineColor())
        binder.textSeventeen.setTextColor(themeColors.getOutlineColor())
        binder.textTen.setTextColor(themeColors.getSubtitleColor())
        binder.textEleven.setTextColor(themeColors.getOutlineColor())
        binder.textNineteen.setTextColor(themeColors.getOutlineColor())
        binder.textThree.setTextColor(themeColors.getSubtitleColor())
        binder.textTwentyFour.setTextColor(themeColors.getOutlineColor())
        binder.textTwo.setTextColor(themeColors.getSubtitleColor())
        binder.textTwentyFive.setTextColor(themeColors.getOutlineColor())
        binder.textOne.setTextColor(themeColors.getSubtitleColor())
        binder.textTwentySix.setTextColor(themeColors.getOutlineColor())
        // The order matches states: a button in the checked state takes the base colour, and any
        // other button matches the second entry and takes the nav colour.
        val colorStates =
            intArrayOf(themeColors.getBaseColor(), themeColors.getNavColor())
        val states = arrayOf(
            intArrayOf(android.R.attr.state_checked),
            intArrayOf(-android.R.attr.state_checked)
        )
        val radioTintList = ColorStateList(states, colorStates)
        binder.radioOne.backgroundTintList = radioTintList
        binder.radioTwo.backgroundTintList = radioTintList
        binder.radioThree.backgroundTintList = radioTintList

        binder.editText.setTextColor(themeColors.getSubtitleColor())
        binder.editText.setHintTextColor(themeColors.getOutlineColor())

        // The month colour is reused for all eight dividers and, in dark mode, for the card
        // strokes.
        val dividerColor = themeColors.getMonthColor()
        binder.viewSeven.setBackgroundColor(dividerColor)
        binder.viewEight.setBackgroundColor(dividerColor)
        binder.viewNine.setBackgroundColor(dividerColor)
        binder.viewTen.setBackgroundColor(dividerColor)
        binder.viewEleven.setBackgroundColor(dividerColor)
        binder.viewFourteen.setBackgroundColor(dividerColor)
        binder.viewThirteen.setBackgroundColor(dividerColor)
        binder.viewTwelve.setBackgroundColor(dividerColor)

        // Only cardOne, cardThree and cardFour get this stroke; cardTwo is left out, and in light
        // mode no stroke is set here.
        if (themeColors.isDarkMode()) {
            binder.cardOne.strokeColor = dividerColor
            binder.cardThree.strokeColor = dividerColor
            binder.cardFour.strokeColor = dividerColor
        }
    }

    /**
     * Maps sizeMode 0 and 1 to their own strings and any other value to the third; for example
     * sizeMode 7 takes the else branch. In this file only onCreate calls it.
     */
    fun updateModeLabel() {
        val resId = when (AppUtils.sizeMode) {
            0 -> 2131953349
            1 -> 2131953348
            else -> 2131953350
        }
        binder.textNineteen.setText(resId)
    }

    /**
     * With updatePreference false, only the UI is synced to animationId and nothing is stored;
     * onCreate uses this to show the stored mode without writing it back.
     */
    fun setAnimationMode(animationId: Int, updatePreference: Boolean) {
        if (updatePreference) {
            // Creates the preference store on first use.
            if (PrefsStore.instance == null) {
                val context = AppContextProvider.context
                val store = PrefsStore(17)
                PrefsStore.prefs = PreferenceFactory.open(
                    0,
                    context.applicationContext,
                    context.packageName,
                    "_preferences"
                )
                // The instance is published only after prefs has been opened, so a non-null
                // instance means prefs is already set.
                PrefsStore.instance = store
            }
            // After the store is written, the in-memory setting is updated too, so later reads of
            // save_animation_mode match the stored value.
            PrefsStore.putInt(animationId, "SAVE_ANIMATION_MODE")
            AppSettingsUtils.save_animation_mode = animationId
        }

        // Modes 0, 1 and 2 each check exactly one button; any other value, such as 3, leaves all
        // three unchecked and hides cardFour.
        binder.radioOne.setChecked(animationId == DEFAULT_STATE)
        binder.radioTwo.setChecked(animationId == 1)
        binder.radioThree.setChecked(animationId == 2)

        val showCard = animationId == 1
        binder.cardFour.setVisibility(if (showCard) View.VISIBLE else View.GONE)
        // When the card is hidden, editText also loses focus and ColorResolver is asked to hide
        // the keyboard for it.
        if (!showCard) {
            binder.editText.clearFocus()
            ColorResolver.hideKeyboard(binder.editText)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated with no parent and not attached, so root becomes the top view of the binding.
        val root = LayoutInflater.from(this).inflate(2131558435, null, false)

        // Looks up a child view that the layout must contain.
        @Suppress("UNCHECKED_CAST")
        fun <T : View> requireView(id: Int): T {
            // A null lookup throws and names the missing view's resource. The cast is unchecked,
            // so a view of the wrong class fails with a ClassCastException where the result is
            // used as T, not here.
            return D1_2.n(id, root) as T?
                ?: throw NullPointerException(
                    "Missing required view with ID: " + root.resources.getResourceName(id)
                )
        }

        // The layout root must be a NestedScrollView, or this cast throws. scrollRoot fills two
        // constructor slots, as the root and again further down the list.
        val scrollRoot = root as NestedScrollView
        // The arguments are positional and must follow the constructor's parameter order; swapping
        // two IDs whose views share a type binds the wrong views without any error.
        binder = SettingsPageBinding(
            scrollRoot,
            requireView(2131361949),
            requireView(2131361950),
            requireView(2131361951),
            requireView(2131362131),
            requireView(2131362134),
            requireView(2131362140),
            requireView(2131362309),
            requireView(2131362312),
            requireView(2131362313),
            requireView(2131362318),
            requireView(2131362320),
            requireView(2131362324),
            requireView(2131362326),
            requireView(2131362328),
            requireView(2131362329),
            requireView(2131362330),
            requireView(2131362334),
            requireView(2131362708),
            requireView(2131362709),
            requireView<ImageView>(2131362738).also {
                requireView<ImageView>(2131362740)
                requireView<ImageView>(2131362741)
                requireView<ImageView>(2131362742)
            },
            requireView<View>(2131362751).also {
                requireView<ImageView>(2131362752)
                requireView<ImageView>(2131362753)
            },
            requireView<ImageView>(2131362755).also {
                requireView<ConstraintLayout>(2131362839)
            },
            requireView(2131362921),
            requireView(2131362938),
            requireView(2131362939),
            requireView(2131362940),
            requireView(2131362944),
            requireView(2131362950),
            requireView(2131362970),
            requireView(2131363308),
            requireView(2131363309),
            requireView<RadioButton>(2131363310).also {
                requireView<RadioGroup>(2131363344)
            },
            scrollRoot,
            requireView(2131363372),
            requireView(2131363575),
            requireView(2131363578),
            requireView(2131363579),
            requireView<SwitchButton>(2131363583).also {
                requireView<CommonCloseTopBar>(2131363704)
            },
            requireView(2131363710),
            requireView(2131363716),
            requireView(2131363718),
            requireView(2131363864),
            requireView(2131363867),
            requireView(2131363874),
            requireView(2131363875),
            requireView(2131363876),
            requireView(2131363877),
            requireView(2131363898),
            requireView(2131363899),
            requireView<TextView>(2131363905).also {
                requireView<TextView>(2131363907)
            },
            requireView(2131363908),
            requireView(2131363909),
            requireView(2131363913),
            requireView(2131363939),
            requireView(2131363982),
            requireView(2131363983),
            requireView(2131363984),
            requireView(2131363985),
            requireView(2131363986),
            requireView(2131363987),
            requireView(2131363988),
            requireView(2131363989)
        )
        // Runs only after the binding is complete, so a missing view stops onCreate before
        // anything is shown.
        setContentView(binder.root)

        // The safe cast yields null when the transition manager holds no theme or one that is not
        // ThemeColors, and ThemeManager's current theme is then used.
        val theme = ThemeTransitionManager.instance.currentTheme as? ThemeColors
        applyThemeColors(theme ?: ThemeManager.getCurrentTheme())

        // Each listener gets this activity and a code number; the same code can appear in
        // SettingClickListener and SettingOneArgAction without meaning the same action.
        binder.imageOne.setOnClickListener(
            SettingClickListener(this, 0)
        )
        // The debounced listeners all use a 500 interval.
        AppUtils.setDebouncedClickListener(
            binder.layoutSeven,
            500,
            SettingOneArgAction(this, 1)
        )
        AppUtils.setDebouncedClickListener(
            binder.layoutSix,
            500,
            SettingOneArgAction(this, 3)
        )

        // The observer is bound to this activity, and the weekday label below is filled once from
        // firstDayOfWeek when the screen opens.
        AppState.dayOfWeekChanged.observe(
            this,
            ObserverWrapper(
                12,  SettingOneArgAction(this, 4)
            )
        )

        binder.textTwentyThree.setText(DateTimeHelper.getWeekdayLabel(AppState.firstDayOfWeek))

        binder.switchTwo.setOnCheckedChangeListener(
            FlagProvider(12)
        )
        // The switch shows on only when img_compress_style is 0; any other style shows it off.
        binder.switchTwo.setChecked((ImageCompressConfig.img_compress_style) == 0)

        AppUtils.setDebouncedClickListener(
            binder.layoutOne,
            500,
            SettingOneArgAction(this, 2)
        )

        binder.switchOne.setOnCheckedChangeListener(
            SettingsProvider(12, false)
        )
        binder.switchOne.setChecked(AppSettingsUtils.fast_edit_mode)

        binder.switchFour.setOnCheckedChangeListener(ProbeSupplier(12))
        binder.switchFour.setChecked(AppSettingsUtils.showtitle_input)

        binder.switchThree.setOnCheckedChangeListener(CameraCompat(12))
        binder.switchThree.setChecked(AppSettingsUtils.recognize_date)

        // Shows the stored mode without saving it again.
        setAnimationMode(AppSettingsUtils.save_animation_mode, updatePreference = false)
        // The stored text is set before AnimationTextWatcher is attached a few lines down, so
        // loading it does not trigger the watcher.
        binder.editText.setText(
            AppSettingsUtils.save_animation_text
        )

        binder.layoutTwo.setOnClickListener(SettingClickListener(this, 5))
        binder.radioOne.setOnClickListener(SettingClickListener(this, 6))
        binder.layoutThree.setOnClickListener(SettingClickListener(this, 1))
        binder.radioTwo.setOnClickListener(SettingClickListener(this, 2))
        binder.layoutFour.setOnClickListener(SettingClickListener(this, 3))
        binder.radioThree.setOnClickListener(SettingClickListener(this, 4))
        binder.editText.addTextChangedListener(AnimationTextWatcher())
        binder.editText.onFocusChangeListener = RichFocusChangeListener(1, this)

        // A non-zero scaleModeFit picks the first string, and zero picks the second.
        binder.textSeventeen.setText(if (AppUtils.scaleModeFit != 0) 2131952653 else 2131952654)

        AppUtils.setDebouncedClickListener(
            binder.root.findViewById<View>(2131362839),
            500,
            SettingOneArgAction(this, 6)
        )

        // Fills the size mode label once, after the theme colours have been applied.
        updateModeLabel()

        // The last debounced listener; it reuses code 5 in SettingOneArgAction, which layoutTwo
        // also uses with SettingClickListener.
        AppUtils.setDebouncedClickListener(
            binder.layoutFive,
            500,
            SettingOneArgAction(this, 5)
        )
    }
}
