/*
 * Fills a dialog layer's card, header image, title, message and button with fixed colors and text
 * each time it is invoked with that layer. Each view is looked up again by id under the layer's
 * dialog view, and a view whose id is missing is skipped. The confirm view is only made visible.
 * Colors are unwrapped with !! only when their view is found, so each color must be non-null
 * whenever its view exists, or a NullPointerException is thrown.
 */
package app.dialog

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.theme.transition.ThemeTransitionManager
import app.util.Helpers
import app.util5.AppUtils
import app.theme.ThemeColors
import com.lp.diary.time.lock.R
import per.goweii.layer.dialog.DialogLayer

class ColorDialogBinder(
    val cardColor: Int?,
    val titleColor: Int?,
    val title: String?,
    val messageColor: Int?,
    val message: String?,
    val buttonText: String?,
    val buttonTextColor: Int?,
) : (DialogLayer) -> Unit {
    override fun invoke(layer: DialogLayer) {
        (layer.g.a(R.id.card) as CardView?)?.setCardBackgroundColor(cardColor!!)
        (Helpers.findDialogView(layer, "null cannot be cast to non-null type android.view.ViewGroup") as ViewGroup)
            .findViewById<ImageView>(R.id.iv_head)?.let {
                // Whenever iv_head exists, the header is shown with the bg_diag_f15 drawable.
                AppUtils.setVisible(it)
                it.setImageResource(R.drawable.bg_diag_f15)
            }
            ?: (Helpers.findDialogView(layer, "null cannot be cast to non-null type android.view.ViewGroup") as ViewGroup)
                .findViewById<ImageView>(R.id.iv_head)?.let { AppUtils.setGone(it) }
        (Helpers.findDialogView(layer, "null cannot be cast to non-null type android.view.ViewGroup") as ViewGroup)
            .findViewById<TextView>(R.id.tv_title)?.apply {
                // Throws a NullPointerException if titleColor is null and tv_title exists; a null
                // title leaves the text empty.
                setTextColor(titleColor!!)
                setText(title)
            }
        (Helpers.findDialogView(layer, "null cannot be cast to non-null type android.view.ViewGroup") as ViewGroup)
            .findViewById<TextView>(R.id.tv_content)?.apply {
                setTextColor(messageColor!!)
                // A null message likewise empties tv_content rather than hiding it.
                setText(message)
            }
        (Helpers.findDialogView(layer, "null cannot be cast to non-null type android.view.ViewGroup") as ViewGroup)
            .findViewById<TextView>(R.id.iv_btn_confirm)?.visibility = View.VISIBLE
        (Helpers.findDialogView(layer, "null cannot be cast to non-null type android.view.ViewGroup") as ViewGroup)
            .findViewById<TextView>(R.id.tv_btn)?.apply {
                setText(buttonText)
                ThemeTransitionManager.instance.currentTheme() as ThemeColors
                // As with the other colors, buttonTextColor must be non-null once tv_btn is found.
                setTextColor(buttonTextColor!!)
            }
    }
}
