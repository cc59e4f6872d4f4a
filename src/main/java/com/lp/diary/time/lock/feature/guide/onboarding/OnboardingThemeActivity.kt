/*
 * Lets the user pick a theme during onboarding and styles the preview card, banner gradient, title
 * colors and premium crown from a ThemeColors. onCreate restores selectedThemeId, sets fixed pixel
 * text sizes, wires two click targets and launches setupThemeBanner in lifecycleScope.
 * applyThemeColors recolors everything for one theme and calls updatePremiumBadge. onResume
 * re-runs only the badge for the entry in themes whose key matches selectedThemeId, so the bypass
 * check is repeated on each return. openHome forwards data from the launching intent to
 * HomeActivity and finishes.
 */
package com.lp.diary.time.lock.feature.guide.onboarding

import kotlinx.coroutines.launch
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.common.util.ColorResolver
import app.ui.insets.ScreenInfo
import app.ui.insets.ScreenInfoProvider
import app.util7.AppUtils
import app.onboarding.OnboardingThemeClickListener
import app.onboarding.setupThemeBanner
import app.theme.ThemeBinder
import app.theme.ThemeColors
import app.util5.AppUtils.Companion.dpToPx
import app.util5.AppUtils.Companion.dpToPxFloat
import app.util6.ErrorReporter
import com.lp.diary.time.lock.feature.home.HomeActivity
import com.lp.diary.time.lock.theme.ThemeUseType

class OnboardingThemeActivity : AppCompatActivity(), ScreenInfoProvider {

    /**
     * onResume searches this list; while it is empty, no badge refresh happens.
     */
    val themes: ArrayList<ThemeColors> = ArrayList()
    /**
     * Survives recreation through onSaveInstanceState under KEY_SELECTED_THEME_ID.
     */
    var selectedThemeId: String? = null
    val themeAdapter = ThemeBinder()

    override fun getScreenInfo(): ScreenInfo {
        val root = findViewById<View>(2131363361)
        return ScreenInfo(this, root, root, true, false, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Read before setContentView; null on a first launch.
        selectedThemeId = savedInstanceState?.getString(KEY_SELECTED_THEME_ID)

        setContentView(2131558578)
        setPaddingForContentSafe(null)

        // Both clickable views share one listener type, with indexes 0 and 1.
        findViewById<View>(2131362041).setOnClickListener(OnboardingThemeClickListener(this, 0))
        findViewById<View>(2131361999).setOnClickListener(OnboardingThemeClickListener(this, 1))
        findViewById<TextView>(2131363932)?.apply {
            // The dp value is converted to pixels and set with COMPLEX_UNIT_PX, which skips
            // setTextSize's default sp scaling.
            val sizePx = 24.4f.dpToPxFloat()
            setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx)
        }
        findViewById<TextView>(2131363918)?.apply {
            val sizePx = 13.1f.dpToPxFloat()
            setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx)
        }
        findViewById<TextView>(2131363832)?.apply {
            val sizePx = 13.9f.dpToPxFloat()
            setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx)
        }
        // Same id as the first clickable view, here sized as a TextView.
        findViewById<TextView>(2131362041)?.apply {
            val sizePx = 13.1f.dpToPxFloat()
            setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx)
        }

        // Runs in lifecycleScope, so it is cancelled when the activity is destroyed.
        lifecycleScope.launch { setupThemeBanner() }
    }

    fun applyThemeColors(themeColors: ThemeColors) {
        val card = findViewById<LinearLayout>(2131361999)
        val baseColor = themeColors.baseColor
        // The HSV value is scaled to 82%: a base with value 1.0 becomes 0.82, a darker shade of
        // the same hue for the card's lower layer.
        val hsv = FloatArray(3).also { Color.colorToHSV(baseColor, it) }
        hsv[2] = hsv[2] * 0.82f
        val darkerColor = Color.HSVToColor(hsv)

        // 16 dp corners; at density 3.0 that is 48 px.
        val cornerRadius = 16f * resources.displayMetrics.density
        val backgroundLayer = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(darkerColor)
            this.cornerRadius = cornerRadius
        }
        // Truncated to int: 4 dp at density 2.625 is 10.5, giving 10 px.
        val insetPx = (4 * resources.displayMetrics.density).toInt()
        val previewLayer = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(baseColor)
            this.cornerRadius = cornerRadius
        }
        // Only the base-color layer is inset, at the bottom, so a strip of the darker layer shows
        // beneath it.
        LayerDrawable(arrayOf(backgroundLayer, previewLayer))
            .apply { setLayerInset(1, 0, 0, 0, insetPx) }
            .also { card.background = it }

        updatePremiumBadge(themeColors)

        val panelColor = themeColors.backgroundPanel
        // Without a backgroundPanel the banner uses rangeColor. With one it uses the base color at
        // alpha 80 of 255, about 31%.
        val bannerColor = if (panelColor == null) {
            themeColors.rangeColor
        } else {
            val base = themeColors.baseColor
            Color.argb(80, Color.red(base), Color.green(base), Color.blue(base))
        }
        // Top-to-bottom gradient from bannerColor into a fixed resource color.
        GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            intArrayOf(bannerColor, ColorResolver.resolveColor(2131100728))
        ).also {
            findViewById<View>(2131362611).background = it
        }

        val primaryTextColor = when {
            // -1 is opaque white (0xFFFFFFFF) as an ARGB int.
            themeColors.isDarkMode -> -1
            else -> ColorResolver.resolveColor(2131100632)
        }
        // The title gets the full color. The subtitle below replaces the alpha byte: 255 * 0.6
        // truncates to 153 (0x99), so white becomes 0x99FFFFFF.
        findViewById<TextView>(2131363932)?.setTextColor(primaryTextColor)
        // Same color at 60% opacity
        findViewById<TextView>(2131363918)?.setTextColor(
            (primaryTextColor and 0xFFFFFF) or ((255 * 0.6f).toInt() shl 24)
        )
    }

    /**
     * The crown shows only for PREMIUM themes while bypass is off, and the edit label then gets 10
     * dp of right padding. Otherwise the crown is GONE and the padding is removed.
     */
    fun updatePremiumBadge(themeColors: ThemeColors) {
        val crown = findViewById<ImageView>(2131362771)
        val editLabel = findViewById<TextView>(2131363832)
        if (themeColors.themeUseType == ThemeUseType.PREMIUM &&
            !ErrorReporter.getInstance().shouldBypassInit()
        ) {
            crown.visibility = View.VISIBLE
            crown.setImageResource(2131231106)
            crown.setColorFilter(Color.parseColor("#FFCD56"))
            editLabel.setPadding(0, 0, 10.dpToPx(), 0)
        } else {
            crown.visibility = View.GONE
            editLabel.setPadding(0, 0, 0, 0)
        }
    }

    override fun onResume() {
        super.onResume()
        // Returns early when no theme matches, including when themes is empty.
        val match = themes.firstOrNull { it.themeKey == selectedThemeId } ?: return
        updatePremiumBadge(match)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(KEY_SELECTED_THEME_ID, selectedThemeId)
        super.onSaveInstanceState(outState)
    }

    /**
     * Clears the task and forwards extra_open_data_management, which is false when absent. Inside
     * apply, intent is the launching intent; it and the new intent are passed to
     * AppUtils.copyViewIntent.
     */
    fun openHome() {
        startActivity(
            Intent(this, HomeActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                putExtra("extra_skip_splash", true)
                putExtra(
                    "extra_open_data_management",
                    intent.getBooleanExtra("extra_open_data_management", false)
                )
                AppUtils.copyViewIntent(intent, this)
            }
        )
        finish()
    }

    /**
     * All three ScreenInfoProvider overrides hand off to ColorResolver with this activity.
     */
    override fun refreshStatusBarColor(activity: AppCompatActivity, screenInfo: ScreenInfo) {
        ColorResolver.refreshStatusBarColor(activity, screenInfo)
    }

    override fun setPaddingForContent(screenInfo: ScreenInfo, callback: ((Int, Int) -> Unit)?) {
        ColorResolver.setPaddingForContent(this, screenInfo, callback)
    }

    override fun setPaddingForContentSafe(callback: ((Int, Int) -> Unit)?) {
        ColorResolver.setPaddingForContentSafe(this, callback)
    }

    companion object {
        /**
         * Bundle key used by both onSaveInstanceState and onCreate; they must agree.
         */
        private const val KEY_SELECTED_THEME_ID = "selected_theme_id"
    }
}
