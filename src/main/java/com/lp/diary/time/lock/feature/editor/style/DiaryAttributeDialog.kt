package com.lp.diary.time.lock.feature.editor.style

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import app.theme.ThemeManager
import com.lp.diary.time.lock.R

/**
 * The sheet the diary editor uses to pick a diary's attributes (mood, weather, tags, notebook,
 * place). Top to bottom: a header (back, title, close), a selection row (headerLeft with the
 * selected count and a clear button), extraContainer, the scrolling content (scrollContent, also
 * called contentContainer) or a custom view put in by setContent, footerContainer (also called
 * actionContainer) and the confirm button.
 *
 * [sidePaddingDp] is the inner padding on the left and right, [bottomPaddingDp] the space below
 * the confirm button. While busy (setLoading) back, close and confirm do nothing.
 */
class DiaryAttributeDialog @JvmOverloads constructor(
    val owner: Activity,
    title: String,
    val darkMode: Boolean,
    val sidePaddingDp: Int = 20,
    val bottomPaddingDp: Int = 16,
) : Dialog(owner) {

    val colors = StyleColors(darkMode)
    val dimBackground: Boolean get() = darkMode

    /** The theme's accent, and the colour drawn on top of it. */
    val accentColor: Int = try {
        ThemeManager.getCurrentTheme().accentColor
    } catch (e: Exception) {
        0xFF4A7DFF.toInt()
    }
    val contrastColor: Int = if (isLight(accentColor)) Color.BLACK else Color.WHITE

    @JvmField var busy = false
    val isBusy: Boolean get() = busy
    val isLocked: Boolean get() = busy

    var dismissing = false
        private set

    /** Run by the back arrow; without one the back arrow dismisses. */
    @JvmField var onBackPressedAction: (() -> Any?)? = null
    var backAction: (() -> Any?)?
        get() = onBackPressedAction
        set(value) { onBackPressedAction = value }

    /** Run by the close button; without one the close button dismisses. */
    var closeAction: (() -> Any?)? = null

    /** Run by the confirm button; without one confirm does nothing. */
    @JvmField var onConfirmAction: (() -> Any?)? = null
    var onConfirm: (() -> Any?)?
        get() = onConfirmAction
        set(value) { onConfirmAction = value }

    private val root = LinearLayout(owner).apply { orientation = LinearLayout.VERTICAL }
    private val backButton = TextView(owner)
    private val closeButton = ImageView(owner)
    val titleView = createTitleView(title, 17f)

    @JvmField val headerLeft = createLabel("", colors.secondaryText, 13f)
    val clearButton = createLabel(owner.getString(R.string.clear_label), accentColor, 13f)
    val selectedHeader = LinearLayout(owner)

    val extraContainer = LinearLayout(owner).apply { orientation = LinearLayout.VERTICAL }
    val scrollContent = LinearLayout(owner).apply { orientation = LinearLayout.VERTICAL }
    val contentContainer: LinearLayout get() = scrollContent
    private val scrollView = ScrollView(owner)
    private val contentFrame = FrameLayout(owner)
    val footerContainer = LinearLayout(owner).apply { orientation = LinearLayout.VERTICAL }
    val actionContainer: LinearLayout get() = footerContainer
    val confirmButton = createLabel(owner.getString(R.string.ok), contrastColor, 15f)
    private val progress = ProgressBar(owner)

    init {
        val side = dp(sidePaddingDp)
        root.setPadding(side, dp(12), side, dp(bottomPaddingDp))
        root.background = createRoundedDrawable(colors.background, 20, colors.background)

        val header = FrameLayout(owner)
        backButton.text = "\u2039"
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26f)
        backButton.setTextColor(colors.text)
        backButton.contentDescription = owner.getString(R.string.back)
        backButton.visibility = View.GONE
        backButton.setOnClickListener {
            if (!busy) onBackPressedAction?.invoke() ?: dismiss()
        }
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
        closeButton.setColorFilter(colors.secondaryText)
        closeButton.setOnClickListener {
            if (!busy) closeAction?.invoke() ?: dismiss()
        }
        titleView.gravity = Gravity.CENTER
        header.addView(backButton, FrameLayout.LayoutParams(dp(40), dp(40), Gravity.START or Gravity.CENTER_VERTICAL))
        header.addView(titleView, FrameLayout.LayoutParams(-1, -2, Gravity.CENTER).apply {
            marginStart = dp(44); marginEnd = dp(44)
        })
        header.addView(closeButton, FrameLayout.LayoutParams(dp(32), dp(32), Gravity.END or Gravity.CENTER_VERTICAL))
        root.addView(header, LinearLayout.LayoutParams(-1, dp(48)))

        selectedHeader.orientation = LinearLayout.HORIZONTAL
        selectedHeader.gravity = Gravity.CENTER_VERTICAL
        selectedHeader.addView(headerLeft, LinearLayout.LayoutParams(0, -2, 1f))
        selectedHeader.addView(clearButton, LinearLayout.LayoutParams(-2, -2))
        root.addView(selectedHeader, LinearLayout.LayoutParams(-1, -2))

        root.addView(extraContainer, LinearLayout.LayoutParams(-1, -2))
        scrollView.addView(scrollContent, FrameLayout.LayoutParams(-1, -2))
        contentFrame.addView(scrollView, FrameLayout.LayoutParams(-1, -2))
        progress.visibility = View.GONE
        contentFrame.addView(progress, FrameLayout.LayoutParams(dp(36), dp(36), Gravity.CENTER))
        root.addView(contentFrame, LinearLayout.LayoutParams(-1, -2, 1f))
        root.addView(footerContainer, LinearLayout.LayoutParams(-1, -2))

        confirmButton.gravity = Gravity.CENTER
        confirmButton.background = createButtonBackground(accentColor, 22)
        confirmButton.setOnClickListener {
            if (!busy) onConfirmAction?.invoke()
        }
        root.addView(confirmButton, LinearLayout.LayoutParams(-1, dp(44)).apply { topMargin = dp(12) })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(root)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.BOTTOM)
    }

    /**
     * Sets the title. The back arrow shows only when [backButtonVisible]; [saveEnabled] enables
     * the confirm button.
     */
    fun updateState(titleText: String, backButtonVisible: Boolean = false, saveEnabled: Boolean = false) {
        titleView.text = titleText
        backButton.visibility = if (backButtonVisible) View.VISIBLE else View.GONE
        setSaveEnabled(saveEnabled)
    }

    /**
     * Puts [view] in place of the scrolling content at [height] pixels (-2 wraps it); null brings
     * the scrolling content back.
     */
    fun setContent(view: View?, height: Int) {
        contentFrame.removeAllViews()
        val shown = view ?: scrollView
        (shown.parent as? ViewGroup)?.removeView(shown)
        contentFrame.addView(shown, FrameLayout.LayoutParams(-1, height))
        contentFrame.addView(progress, FrameLayout.LayoutParams(dp(36), dp(36), Gravity.CENTER))
        contentFrame.layoutParams = (contentFrame.layoutParams as LinearLayout.LayoutParams).apply {
            this.height = if (height > 0) height else -2
        }
    }

    /** While loading the sheet is busy: the spinner shows and the buttons do nothing. */
    fun setLoading(loading: Boolean) {
        busy = loading
        progress.visibility = if (loading) View.VISIBLE else View.GONE
    }

    /** While busy back, close and confirm do nothing. */
    fun setBusy(busy: Boolean) {
        this.busy = busy
    }

    fun setSaveEnabled(enabled: Boolean) {
        confirmButton.isEnabled = enabled
        confirmButton.alpha = if (enabled) 1f else 0.4f
    }

    fun markDismissing(value: Boolean) {
        dismissing = value
    }

    fun createButtonBackground(color: Int, radiusDp: Int = 12): Drawable =
        GradientDrawable().apply {
            setColor(color)
            cornerRadius = dp(radiusDp).toFloat()
        }

    fun createRoundedDrawable(fillColor: Int, radiusDp: Int, strokeColor: Int): Drawable =
        Companion.createRoundedDrawable(fillColor, radiusDp, strokeColor)

    fun createLabel(text: CharSequence, color: Int, sizeSp: Float): TextView =
        TextView(owner).apply {
            this.text = text
            setTextColor(color)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
        }

    fun createTitleView(text: CharSequence, sizeSp: Float = 14f): TextView =
        createLabel(text, colors.text, sizeSp)

    private fun dp(value: Int): Int = (value * owner.resources.displayMetrics.density + 0.5f).toInt()

    companion object {
        /** A rounded rectangle filled with [fillColor] and a 1 dp [strokeColor] outline. */
        fun createRoundedDrawable(fillColor: Int, radiusDp: Int, strokeColor: Int): Drawable {
            val density = android.content.res.Resources.getSystem().displayMetrics.density
            return GradientDrawable().apply {
                setColor(fillColor)
                cornerRadius = radiusDp * density
                setStroke((density + 0.5f).toInt().coerceAtLeast(1), strokeColor)
            }
        }

        private fun isLight(color: Int): Boolean =
            (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000 > 160
    }
}
