/*
 * Applies one set of optional styling values to the views of a DialogLayer. An instance is handed
 * to the layer as a plain function, and invoke looks up each view by id and sets it from the
 * fields. Every lookup is null-safe, so a layout lacking a view just skips that step. Null fields
 * mostly fall back to the current ThemeColors or to what the layout already holds, and a missing
 * alternative text also changes the description's padding.
 */
package app.dialog

import com.lp.diary.time.lock.R
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.view.isVisible
import app.theme.ThemeColors
import app.theme.transition.ThemeTransitionManager
import app.util5.AppUtils
import per.goweii.layer.dialog.DialogLayer

class CompactDialogBinder(
    @JvmField val backgroundColor: Int?,
    @JvmField val iconRes: Int?,
    @JvmField val dialogTitle: DialogExtraAction?,
    @JvmField val titleColor: Int?,
    @JvmField val centerContent: Boolean,
    @JvmField val isBold: Boolean,
    @JvmField val maxLines: Int?,
    @JvmField val content: String?,
    @JvmField val contentColor: Int?,
    @JvmField val altContent: String?,
    @JvmField val hideButton: Boolean,
    @JvmField val buttonText: String?,
    @JvmField val buttonTextColor: Int?,
    @JvmField val secondaryButtonText: String?,
    @JvmField val secondaryButtonColor: Int?,
) : (DialogLayer) -> Unit {

    override fun invoke(layer: DialogLayer) {
        // An explicit background wins; otherwise the theme's getListColor(8) value is used.
        layer.g.find<CardView>(R.id.panel_action)?.let { cardView ->
            cardView.setCardBackgroundColor(backgroundColor ?: (ThemeTransitionManager.instance.getCurrentTheme() as ThemeColors).getListColor(8))
        }

        // The title shows only when dialogTitle is set and always takes the theme's adjusted base
        // color; titleColor is not used for it.
        layer.g.find<TextView>(R.id.text_common_title)?.let { textView ->
            textView.isVisible = dialogTitle != null
            textView.text = dialogTitle?.title
            val theme = ThemeTransitionManager.instance.getCurrentTheme() as ThemeColors
            textView.setTextColor(theme.adjustColor(theme.baseColor))
        }

        (layer.R_4().f() as ViewGroup).findViewById<ImageView>(R.id.image_head_icon)?.let { imageView ->
            if (iconRes != null) {
                AppUtils.setVisible(imageView)
                imageView.setImageResource(iconRes)
            } else {
                AppUtils.setGone(imageView)
            }
        }

        (layer.R_4().f() as ViewGroup).findViewById<TextView>(R.id.text_desc_content)?.let { textView ->
            textView.setTextColor(titleColor ?: (ThemeTransitionManager.instance.getCurrentTheme() as ThemeColors).subtitleColor)
            // The description is colored with titleColor, else the theme subtitle color. With
            // centerContent its text runs from the start edge with 6 dp extra line spacing, while
            // a LinearLayout parent centers the text box itself.
            if (centerContent) {
                textView.gravity = Gravity.START
                textView.setLineSpacing(AppUtils.dpToPxFloat(6), 1f)
                textView.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
                val descParams = textView.layoutParams
                if (descParams is LinearLayout.LayoutParams) {
                    descParams.gravity = Gravity.CENTER
                }
            }
            // isFakeBoldText thickens the drawn glyphs without needing a bold typeface.
            if (isBold) {
                textView.paint.isFakeBoldText = true
            }
            // A null maxLines keeps the limit from the layout.
            maxLines?.let { textView.maxLines = it }
            textView.text = content
        }

        (layer.R_4().f() as ViewGroup).findViewById<TextView>(R.id.text_desc_alt)?.let { textView ->
            textView.setTextColor(contentColor ?: (ThemeTransitionManager.instance.getCurrentTheme() as ThemeColors).subtitleColor)
            // The alternative line uses contentColor, else the theme subtitle color; when
            // altContent is null the line is hidden and the description gets 10 dp of padding
            // above and 7 dp below.
            if (altContent != null) {
                textView.text = altContent
            } else {
                // Without the alternative text the description gets its own vertical padding
                textView.visibility = View.GONE
                val contentView = layer.R_4().f() as ViewGroup
                contentView.findViewById<TextView>(R.id.text_desc_content)?.let { descTextView ->
                    val params = descTextView.layoutParams as LinearLayout.LayoutParams
                    descTextView.setPadding(0, AppUtils.dpToPx(10), 0, AppUtils.dpToPx(7))
                }
            }
        }

        (layer.R_4().f() as ViewGroup).findViewById<TextView>(R.id.text_extra_button1)?.let { textView ->
            if (isBold) {
                textView.paint.isFakeBoldText = true
            }
            // hideButton hides only the primary button; a null text or color leaves the layout's
            // value in place.
            textView.isVisible = !hideButton
            if (buttonText != null) {
                textView.text = buttonText
            }
            if (buttonTextColor != null) {
                textView.setTextColor(buttonTextColor)
            }
        }

        (layer.R_4().f() as ViewGroup).findViewById<TextView>(R.id.text_extra_button2)?.let { textView ->
            if (isBold) {
                textView.paint.isFakeBoldText = true
            }
            if (secondaryButtonText != null) {
                textView.text = secondaryButtonText
            }
            // Example: with neither backgroundColor nor secondaryButtonColor, the layout's current
            // color c becomes theme.adjustColor(c) and is set only if that differs from c; with
            // just backgroundColor given, adjustedColor equals c and nothing is set; with
            // secondaryButtonColor given, that color is set unchanged.
            val theme = ThemeTransitionManager.instance.getCurrentTheme() as ThemeColors
            // The theme adjusts the color only when no explicit colors were given
            val textColor = secondaryButtonColor ?: textView.currentTextColor
            val adjustedColor = if (backgroundColor != null || secondaryButtonColor != null) textColor else theme.adjustColor(textColor)
            if (secondaryButtonColor != null || adjustedColor != textColor) {
                textView.setTextColor(adjustedColor)
            }
        }
    }
}
