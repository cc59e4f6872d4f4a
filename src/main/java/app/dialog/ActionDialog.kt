/*
 * Styles a plain Dialog whose views and colors are all assigned from outside before it is shown.
 * show() paints the panel, hides the icon, title and description, and styles up to two buttons
 * from colorConfigs before Dialog displays itself at full width. The aliased properties read and
 * write the same fields, so views wired under either set of names reach the same show() logic.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.view.isVisible
import app.util5.AppUtils
import com.google.android.material.card.MaterialCardView

class ActionDialog(context: Context) : Dialog(context) {
    /**
     * Each lateinit view must be assigned before show() runs; reading one that was never set
     * throws UninitializedPropertyAccessException.
     */
    lateinit var bgPanel: CardView
    lateinit var headIcon: ImageView
    lateinit var commonTitle: TextView
    lateinit var descContent: TextView
    lateinit var btn1: MaterialCardView
    lateinit var btnText1: TextView
    lateinit var btnCancel: MaterialCardView
    lateinit var btnTextCancel: TextView
    var colorConfigs: List<DialogColorConfig> = emptyList()
    /** The chosen entry; -1 while none is, and again after a dismiss. */
    var selectedIndex: Int = -1

    // The names PremiumFeatureDialog uses for the same views and configs.
    var items: List<DialogColorConfig> by this::colorConfigs
    var cardView: CardView by this::bgPanel
    var ivIcon: ImageView by this::headIcon
    var tvTitle: TextView by this::commonTitle
    var tvContent: TextView by this::descContent
    var tvBtn1: TextView by this::btnText1
    var tvCancel: TextView by this::btnTextCancel
    /**
     * Applied to the panel on every show; left at 0 it paints a fully transparent card.
     */
    var backgroundColor: Int = 0

    override fun show() {
        bgPanel.setCardBackgroundColor(backgroundColor)
        AppUtils.setGone(headIcon)
        commonTitle.isVisible = false
        descContent.isVisible = false
        // The first config styles the main button; with an empty list that button keeps the text
        // and colors from the layout.
        colorConfigs.getOrNull(0)?.let { config ->
            btn1.setCardBackgroundColor(config.bgColor)
            btnText1.setTextColor(config.textColor)
            btnText1.text = config.textContent
        }
        // A second config shows and styles the cancel button, and without one the button is gone;
        // configs past index 1 are never read.
        colorConfigs.getOrNull(1)?.let { config ->
            AppUtils.setVisible(btnCancel)
            btnCancel.setCardBackgroundColor(config.bgColor)
            btnTextCancel.setTextColor(config.textColor)
            btnTextCancel.text = config.textContent
        } ?: AppUtils.setGone(btnCancel)
        super.show()
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }
}
