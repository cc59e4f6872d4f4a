/*
 * Builds the themed views and drawables for the video action controls: labels, debounced action
 * buttons, a play icon button and rounded ripple backgrounds. The constructor settles dark or
 * light mode once and derives each stored color from it, so every widget made by one instance
 * shares that scheme. Icons are PNG assets, tinted and sized to 20dp, and button fills use a 26dp
 * corner radius. The short public methods only delegate to the create and style methods, and the
 * companion turns a bit mask of defaults into a createLabel call.
 */
package app.notebook.ui

import android.app.Dialog
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import dev.obtafen.ui.NotebookVideoActionButton

import androidx.appcompat.app.AppCompatActivity
import androidx.work.impl.model.l_2
import app.common.AppUtils
import app.imageutils.setDebouncedClickListener
import layout.PreferenceFactory
import app.notebook.ui.PageLayoutOptions as NotebookConfig

class ActionButtonFactory(
    val activity: AppCompatActivity,
    val strings: l_2,
    val context: ContextThemeWrapper,
) {

    /**
     * Fixed at construction, so a later night-mode or preference change needs a new factory.
     */
    val palette: NotebookPalette
    val inkColor: Int
    val mutedColor: Int
    val surfaceColor: Int
    val fillColor: Int
    val dividerColor: Int
    val highlightColor: Int

    init {
        // An unset preference follows the system night mode.
        val dark = (strings.b as NotebookConfig).darkMode
            ?: ((activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)
        palette = NotebookPalette(dark)
        inkColor = if (dark) palette.textColor else Color.rgb(44, 43, 41)
        mutedColor = if (dark) palette.secondaryTextColor else Color.rgb(114, 113, 108)
        surfaceColor = Color.rgb(246, 246, 243)
        // In dark mode, filled buttons use the divider color; in light mode they use the surface
        // color.
        fillColor = if (dark) palette.dividerColor else surfaceColor
        dividerColor = if (dark) palette.dividerColor else Color.rgb(241, 241, 238)
        // In light mode this is the ink color 44,43,41 at alpha 0x13, a faint tint of the text
        // color.
        highlightColor = if (dark) palette.selectionColor else 0x132C2B29
    }

    val accentColor: Int get() = palette.accent
    /** The fill of primary controls: the fill of primary buttons. */
    val primaryColor: Int get() = if (palette.dark) palette.iconColor else Color.rgb(44, 43, 41)
    val cardColor: Int get() = if (palette.dark) palette.card else surfaceColor
    /**
     * The same value as fillColor, under a second name.
     */
    val segmentBackground: Int get() = fillColor
    val previewBackground: Int get() = if (palette.dark) palette.surfaceVariant else surfaceColor

    fun applyWindowStyle(dialog: Dialog) = applyStatusBarTheme(dialog)

    fun roundedRect(color: Int, radiusDp: Int): GradientDrawable = createRoundedBackground(color, radiusDp)

    fun icon(color: Int, name: String): BitmapDrawable = loadIcon(color, name)

    fun hintText(text: String, sizeSp: Float, muted: Boolean): TextView = createLabel(text, sizeSp, muted)

    fun iconButton(onClick: () -> Unit): ImageButton = createPlayButton(onClick)

    fun actionButton(key: String, iconName: String?, primary: Boolean, onClick: () -> Unit): NotebookVideoActionButton =
        createActionButton(key, iconName, primary, onClick)

    fun styleActionButton(button: Button, primary: Boolean, flat: Boolean) = styleButton(button, primary, flat)

    /**
     * Null text becomes empty. For example, defaults = 6 keeps the given text, forces 14sp and
     * gives an unmuted label, while defaults = 0 keeps text and size and gives a muted label.
     */
    companion object {
        /**
         * The compiled default-arguments form of [createLabel]: bit 0 of [defaults] leaves the text
         * empty, bit 1 the size at 14sp, bit 2 the label unmuted; an explicitly passed muted flag
         * is a muted label.
         */
        @JvmStatic
        fun createLabel(factory: ActionButtonFactory, text: String?, sizeSp: Float, defaults: Int): TextView =
            factory.createLabel(
                if (defaults and 1 != 0) "" else text.orEmpty(),
                if (defaults and 2 != 0) 14f else sizeSp,
                defaults and 4 == 0,
            )
    }

    fun applyStatusBarTheme(dialog: Dialog) {
        // Does nothing when the dialog has no window yet.
        dialog.window?.let { w ->
            AppUtils.applyWindowColors(w, palette)
        }
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: at density 2.625, 20dp is 52.5,
     * plus 0.5 gives 53px.
     */
    fun dpToPx(dp: Number): Int = (dp.toFloat() * activity.resources.displayMetrics.density + 0.5f).toInt()

    fun loadIcon(color: Int, name: String): BitmapDrawable {
        val resources = activity.resources
        // Reads icons/video-<name>.png from assets, and use closes the stream after decoding; an
        // asset that is not there makes open throw.
        val bmp = activity.assets.open("icons/video-$name.png").use { BitmapFactory.decodeStream(it) }
        val drawable = BitmapDrawable(resources, bmp)
        drawable.setTint(color)
        // Bounds are a 20dp square whatever the bitmap's own size.
        drawable.setBounds(0, 0, dpToPx(20), dpToPx(20))
        return drawable
    }

    fun createLabel(text: String = "", sizeSp: Float = 14f, muted: Boolean = false): TextView {
        return TextView(context).apply {
            this.text = text
            setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
            setTextColor(if (muted) mutedColor else inkColor)
            includeFontPadding = false
            // The OpenType tnum feature gives digits equal widths, so changing numbers don't shift
            // the text.
            fontFeatureSettings = "tnum"
        }
    }

    fun createActionButton(key: String, iconName: String?, primary: Boolean, onClick: () -> Unit): NotebookVideoActionButton {
        return NotebookVideoActionButton(context).apply {
            text = strings.A(key)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            isAllCaps = false
            // styleButton replaces the background, so the padding and heights set after it are the
            // final values.
            styleButton(this, primary, false)
            // TextView's minHeight and View's minimumHeight are separate limits in measuring, so
            // both get 52dp.
            minHeight = dpToPx(52)
            minimumHeight = dpToPx(52)
            setPadding(dpToPx(24), 0, dpToPx(24), 0)
            elevation = 0f
            // Clearing the state list animator removes the default press elevation change, so the
            // button stays at elevation 0.
            stateListAnimator = null
            // The icon takes the same tint as the text: overlayColor on primary fills, ink
            // otherwise. A null iconName gives no icon.
            actionIcon = iconName?.let { loadIcon(if (primary) palette.overlayColor else inkColor, it) }
            setDebouncedClickListener { onClick() }
        }
    }

    fun createPlayButton(onClick: () -> Unit): ImageButton {
        return ImageButton(context).apply {
            // With null content and an opaque white 8dp rounded mask, the ripple shows only inside
            // the rounded shape and there is no fill at rest.
            background = RippleDrawable(ColorStateList.valueOf(0x10000000), null, createRoundedBackground(-1, 8))
            setImageDrawable(loadIcon(inkColor, "play"))
            scaleType = ImageView.ScaleType.CENTER
            contentDescription = strings.A("videoPreviewPlay")
            // 44dp minimums keep the touch target at least that size.
            minimumWidth = dpToPx(44)
            minimumHeight = dpToPx(44)
            setOnClickListener { onClick() }
        }
    }

    fun createRoundedBackground(color: Int, radiusDp: Int): GradientDrawable {
        return PreferenceFactory.solidDrawable(color).apply {
            cornerRadius = dpToPx(radiusDp).toFloat()
        }
    }

    // Flat buttons keep the rounded ripple shape but get a transparent fill.
    fun styleButton(button: Button, primary: Boolean, flat: Boolean) {
        // Primary buttons get overlayColor text over the dark primary fill; their ripple is white
        // at alpha 0x22, and other buttons get black at alpha 0x10.
        button.setTextColor(if (primary) palette.overlayColor else inkColor)
        val rippleColor = ColorStateList.valueOf(if (primary) 0x22FFFFFF else 0x10000000)
        val fill = if (flat) {
            // A fill of 0 is fully transparent.
            0
        } else if (primary) {
            // The same value the primaryColor getter returns.
            if (palette.dark) palette.iconColor else Color.rgb(44, 43, 41)
        } else fillColor
        val bg = createRoundedBackground(fill, 26)
        // With no mask layer, RippleDrawable masks the ripple against the rounded content
        // drawable, which is also what shows at rest.
        button.background = RippleDrawable(rippleColor, bg, null)
    }
}
