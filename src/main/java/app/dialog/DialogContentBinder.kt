/*
 * Fills in a dialog layer's content when invoked with it. It colours the card, sets an optional
 * title, hides the icon, sets the tips text and colour, styles up to two option cards, and colours
 * the cancel label. Each view is looked up through Helpers.requireLayerView and findViewById, and
 * a missing view is skipped, so layouts that lack some ids still bind. Options are read by
 * position as DialogColorConfig entries: index 0 feeds the first card and index 1 the second.
 */
package app.dialog

import com.lp.diary.time.lock.R
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.util.Helpers
import app.util5.AppUtils
import com.google.android.material.card.MaterialCardView
import per.goweii.layer.dialog.DialogLayer

/**
 * All values are captured once and applied on every invocation. Entries in options beyond index 1
 * are ignored.
 */
class DialogContentBinder(
    private val cardColor: Int,
    private val title: String?,
    private val titleColor: Int?,
    private val tipsColor: Int,
    private val tips: String?,
    private val options: List<*>,
    private val cancelColor: Int
) : (Any?) -> Any? {

    override fun invoke(value: Any?): Any? {
        // The cast throws ClassCastException if the argument is not a DialogLayer.
        val dialog = value as DialogLayer
        (dialog.g.a(R.id.cl_content) as CardView?)?.setCardBackgroundColor(this.cardColor)
        // With a null title the title view is neither filled nor made visible, so it keeps the
        // visibility its layout gives it.
        title?.let { titleText ->
            (Helpers.requireLayerView(dialog, "null cannot be cast to non-null type android.view.ViewGroup") as ViewGroup)
                .findViewById<TextView>(R.id.tv_title)?.apply {
                    text = titleText
                    // A null titleColor leaves the layout's text colour in place.
                    titleColor?.let { textColor -> setTextColor(textColor) }
                    AppUtils.setVisible(this)
                }
        }
        (Helpers.requireLayerView(dialog, "null cannot be cast to non-null type android.view.ViewGroup") as ViewGroup)
            .findViewById<ImageView>(R.id.iv_icon)?.let { AppUtils.setGone(it) }
        (Helpers.requireLayerView(dialog, "null cannot be cast to non-null type android.view.ViewGroup") as ViewGroup)
            .findViewById<TextView>(R.id.tv_tips)?.apply {
                setTextColor(tipsColor)
                // Unlike the title, tips is assigned even when null, which leaves the tips view
                // empty.
                text = tips
            }
        val firstCard = (Helpers.requireLayerView(dialog, "null cannot be cast to non-null type android.view.ViewGroup") as ViewGroup)
            .findViewById<MaterialCardView>(R.id.mcv_option1)
        val firstOptionList = options
        // The card, its label and the option entry must all be present before anything is styled.
        // For example, an options list of size 1 styles only the first card and leaves the second
        // at its layout defaults. An entry that is not a DialogColorConfig throws
        // ClassCastException.
        if (firstCard != null) {
            (Helpers.requireLayerView(dialog, "null cannot be cast to non-null type android.view.ViewGroup") as ViewGroup)
                .findViewById<TextView>(R.id.tv_tips1)?.let { tv ->
                    (firstOptionList.getOrNull(0) as DialogColorConfig?)?.let { config ->
                        firstCard.setCardBackgroundColor(config.bgColor)
                        tv.setTextColor(config.textColor)
                        tv.text = config.textContent
                    }
                }
        }
        (Helpers.requireLayerView(dialog, "null cannot be cast to non-null type android.view.ViewGroup") as ViewGroup)
            .findViewById<MaterialCardView>(R.id.mcv_option2)?.let { card ->
                (Helpers.requireLayerView(dialog, "null cannot be cast to non-null type android.view.ViewGroup") as ViewGroup)
                    .findViewById<TextView>(R.id.tv_tips2)?.let { tv ->
                        (firstOptionList.getOrNull(1) as DialogColorConfig?)?.let { config ->
                            card.setCardBackgroundColor(config.bgColor)
                            tv.setTextColor(config.textColor)
                            tv.text = config.textContent
                        }
                    }
            }
        (Helpers.requireLayerView(dialog, "null cannot be cast to non-null type android.view.ViewGroup") as ViewGroup)
            .findViewById<TextView>(R.id.tv_cancel)?.let { tv ->
                tv.setTextColor(cancelColor)
            }
        return Unit
    }
}
