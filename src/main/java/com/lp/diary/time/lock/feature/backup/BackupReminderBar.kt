/*
 * A button-like horizontal bar that shows how many diaries are not yet backed up, beside a fixed
 * subtitle and two stacked icons. setUnbackedCount builds a full and a short count text and
 * requests layout. onMeasure then gives the title the width the rest of the row leaves, and shows
 * the short text when the full one would wrap past two lines. Theme colors are read again at
 * construction and on each attach, and taps reach a listener through a 500 ms debounce.
 */
package com.lp.diary.time.lock.feature.backup

import android.content.Context
import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.callbacks.ActionDispatcher
import com.lp.diary.time.lock.R
import app.glass.GlassEdgeDrawable
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.util5.AppUtils.Companion as ViewUtils
import app.util5.AppUtils.Companion.dpToPx
import app.util5.AppUtils.Companion.dpToPxFloat
import java.text.NumberFormat
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

class BackupReminderBar(context: Context) : LinearLayout(context) {
    /**
     * Kept as a field so applyTheme can recolor the same drawable later.
     */
    private val backgroundDrawable: GlassEdgeDrawable =
        GlassEdgeDrawable(dpToPxFloat(23).toFloat())
    val leadingIcon: ImageView = ImageView(context)
    val trailingIcon: ImageView = ImageView(context)
    val titleView: TextView = TextView(context)
    val subtitleView: TextView = TextView(context)
    /**
     * Full and short title strings are both empty until setUnbackedCount runs, so the title stays
     * blank before then.
     */
    private var countText: String = ""
    private var countDescription: String = ""
    private var unbackedCount: Int = 0

    /** The number the bar shows (diaries not yet backed up), which a tap hands to the click listener. */
    val daysSinceBackup: Int? get() = unbackedCount


    companion object {
        const val UNUSED_INDEX = 0

        /**
         * Uses the transition manager's current theme when it is a ThemeColors and ThemeManager's
         * otherwise. Any exception is printed and treated as light mode.
         */
        fun applyDarkModeFromPreferences(bar: BackupReminderBar) {
            val isDark = try {
                val current = ThemeTransitionManager.instance.getCurrentTheme() as? ThemeColors
                (current ?: ThemeManager.getCurrentTheme()).isDarkMode()
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
            bar.applyTheme(isDark)
        }
    }

    /**
     * Accessibility services see a Button, which matches the focusable bar whose children are
     * hidden from them below.
     */
    override fun getAccessibilityClassName(): CharSequence =
        "android.widget.Button"


    init {
        leadingIcon.setImageResource(R.drawable.ic_cloud_cofig)
        trailingIcon.setImageResource(R.drawable.ic_cloud_cofig_icon)

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        titleView.typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        titleView.includeFontPadding = false

        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        subtitleView.typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        subtitleView.includeFontPadding = false
        subtitleView.text = subtitleView.resources.getText(R.string.dashboard_back_up)
        subtitleView.maxLines = 1

        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        minimumHeight = dpToPx(46)
        setPaddingRelative(dpToPx(12), dpToPx(7), dpToPx(14), dpToPx(7))
        setBackground(backgroundDrawable)
        elevation = dpToPxFloat(5).toFloat()
        isFocusable = true

        // Both icons sit centered on top of each other in one 24dp frame, and trailingIcon draws
        // above leadingIcon because it is added later.
        val iconContainer = FrameLayout(context)
        iconContainer.addView(
            leadingIcon,
            FrameLayout.LayoutParams(
                dpToPx(23),
                dpToPx(23),
                Gravity.CENTER
            )
        )
        iconContainer.addView(
            trailingIcon,
            FrameLayout.LayoutParams(
                dpToPx(23),
                dpToPx(23),
                Gravity.CENTER
            )
        )
        addView(iconContainer, LayoutParams(dpToPx(24), dpToPx(24)))

        val titleLayoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        titleLayoutParams.setMarginStart(dpToPx(8))
        addView(titleView, titleLayoutParams)

        val subtitleLayoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        subtitleLayoutParams.setMarginStart(dpToPx(19))
        addView(subtitleView, subtitleLayoutParams)

        // The children are hidden from accessibility so the bar reads as a single element, using
        // the contentDescription set by setUnbackedCount.
        for (view in listOf<View>(iconContainer, titleView, subtitleView)) {
            view.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
        }

        applyDarkModeFromPreferences(this)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Called again on attach so a theme changed while the bar was detached is picked up.
        applyDarkModeFromPreferences(this)
    }

    fun applyTheme(isDark: Boolean) {
        // Each mode uses its own fixed colors, while the shadow colors are the same in both.
        val startColor = if (isDark) -14539741 else -197380
        val endColor = if (isDark) 905969663 else 369098752
        backgroundDrawable.setGlassColor(startColor, endColor, false)
        leadingIcon.setColorFilter(if (isDark) -5194572 else -10918048)
        trailingIcon.setColorFilter(if (isDark) -8146443 else -12816199)
        titleView.setTextColor(if (isDark) -986896 else -14013910)
        subtitleView.setTextColor(if (isDark) -6371590 else -13674349)
        outlineAmbientShadowColor = -16777216
        outlineSpotShadowColor = -16777216
    }

    override fun onMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int
    ) {
        // Single-line desired widths are rounded up so a fractional pixel does not clip the text.
        val subtitleWidth =
            ceil(
                Layout.getDesiredWidth(
                    subtitleView.text, subtitleView.paint
                ).toDouble()
            ).toFloat().toInt()
        // Combines the 19dp subtitle margin, the measured subtitle width and a value built from
        // the horizontal padding. It is subtracted from the spec width to give the title its room.
        val contentWidth =
            dpToPx(19) +
                androidx.camera.core.impl.I_2.g(8, androidx.camera.core.impl.I_2.g(24, paddingEnd + paddingStart)) +
                subtitleWidth
        val titleWidth =
            ceil(
                Layout.getDesiredWidth(
                    countText,
                    titleView.paint
                ).toDouble()
            )
                .toFloat()
                .toInt()
        // An UNSPECIFIED spec gives the title its full desired width, so the full text is kept.
        // Otherwise the title gets what remains, at least 1 pixel so StaticLayout gets a positive
        // width; for example, an exact 360px spec minus a contentWidth of 220 leaves 140px.
        val availableWidth =
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
                titleWidth
            } else {
                max(
                    1,
                    MeasureSpec.getSize(widthMeasureSpec) - contentWidth
                )
            }
        // 完整文案超过两行时改用简短文案
        val measuredTitle =
            if (titleWidth > availableWidth) {
                // Lays out the full text with the title's own paint, break strategy and
                // hyphenation, so the line count matches what the TextView would show at that
                // width.
                val staticLayout = StaticLayout.Builder
                    .obtain(
                        countText,
                        0,
                        countText.length,
                        titleView.paint,
                        availableWidth
                    )
                    .setIncludePad(false)
                    .setBreakStrategy(titleView.breakStrategy)
                    .setHyphenationFrequency(titleView.hyphenationFrequency)
                    .build()
                if (staticLayout.lineCount > 2) countDescription else countText
            } else {
                countText
            }
        // Text is reassigned only when it changes, so identical text is not set again on every
        // measure pass.
        if (titleView.text != measuredTitle) {
            titleView.text = measuredTitle
        }
        // Set before super.onMeasure so LinearLayout measures the title at the chosen text's
        // desired width, clamped to availableWidth and never below 1 pixel.
        titleView.layoutParams.width =
            max(
                1,
                min(
                    ceil(
                        Layout.getDesiredWidth(
                            measuredTitle,
                            titleView.paint
                        ).toDouble()
                    ).toFloat().toInt(),
                    availableWidth
                )
            )
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Taps within 500 ms of each other are debounced before the listener is reached through
     * ActionDispatcher.
     */
    fun setOnViewClickListener(listener: Function1<Any?, Any?>) {
        ViewUtils.setDebouncedClickListener(this, 500L, ActionDispatcher(listener, 23, this))
    }

    fun setUnbackedCount(count: Int) {
        unbackedCount = count
        // The count is formatted for the first configured locale; for example, 12345 becomes
        // "12,345" under en-US.
        val locale = resources.configuration.locales[0]
        val formattedCount =
            NumberFormat.getIntegerInstance(locale).format(count)
        // Passed as a one-element vararg array, so the string's single format argument receives
        // formattedCount.
        countText = arrayOfNulls<Any>(1).let { args ->
            args[0] = formattedCount
            resources.getString(R.string.dashboard_article_backup_count, *args)
        }
        countDescription =
            resources.getString(
                R.string.dashboard_article_backup_count_short,
                formattedCount
            )
        // The spoken description always uses the full count text plus the subtitle, even while the
        // short text is displayed.
        contentDescription =
            listOf(countText, subtitleView.text).joinToString(" · ")
        // Requests layout so onMeasure can choose between the full and short text for the new
        // strings.
        requestLayout()
    }
}
