/*
 * Binds a dialog layer's card, header, title, message and action buttons from fixed colors, texts
 * and a list of button styles, in one of two layouts chosen by variant. Variant 0 uses the
 * bg_diag_t20 header, always shows title and message, and styles three buttons from items 0 to 2.
 * Any other variant uses bg_diag_t15, hides title or message when null, and styles button 1 and
 * the confirm button from items 0 and 1. Each view is looked up again by id under the dialog view,
 * and a missing view or list entry leaves that part as the layout set it.
 */
package app.dialog

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.util.Helpers
import app.util5.AppUtils
import com.google.android.material.card.MaterialCardView
import com.lp.diary.time.lock.R
import per.goweii.layer.dialog.DialogLayer

/**
 * items is read by position, so entries beyond those the chosen variant reads are ignored.
 */
class ThemedDialogBinder(
    val cardColor: Int,
    val titleColor: Int,
    val title: String?,
    val messageColor: Int,
    val message: String?,
    val items: List<DialogColorConfig>,
    val variant: Int,
) : (DialogLayer) -> Unit {
    override fun invoke(layer: DialogLayer) {
        // Only 0 selects the three-button layout; every other value, negative ones included, takes
        // the else branch.
        if (variant == 0) {
            (layer.g.a(R.id.card) as CardView?)?.setCardBackgroundColor(cardColor)
            (Helpers.findDialogView(layer, "null cannot be cast to non-null type android.view.ViewGroup") as ViewGroup)
                .findViewById<ImageView>(R.id.iv_head)?.let {
                    AppUtils.setVisible(it)
                    it.setImageResource(R.drawable.bg_diag_t20)
                }
                ?: (Helpers.findDialogView(layer, "null cannot be cast to non-null type android.view.ViewGroup") as ViewGroup)
                    .findViewById<ImageView>(R.id.iv_head)?.let { AppUtils.setGone(it) }
            (Helpers.findDialogView(layer, "null cannot be cast to non-null type android.view.ViewGroup") as ViewGroup)
                .findViewById<TextView>(R.id.tv_title)?.apply {
                    setTextColor(titleColor)
                    setText(title)
                    // In this variant tv_title is shown even when title is null, which leaves its
                    // text empty.
                    visibility = View.VISIBLE
                }
            (Helpers.findDialogView(layer, "null cannot be cast to non-null type android.view.ViewGroup") as ViewGroup)
                .findViewById<TextView>(R.id.tv_content)?.apply {
                    setTextColor(messageColor)
                    setText(message)
                    // As with the title, the message stays visible in this variant even when it is
                    // null.
                    visibility = View.VISIBLE
                }
            (Helpers.findDialogView(layer, "null cannot be cast to non-null type android.view.ViewGroup") as ViewGroup)
                .findViewById<MaterialCardView>(R.id.iv_btn_1)?.let { btn ->
                    (Helpers.findDialogView(layer, "null cannot be cast to non-null type android.view.ViewGroup") as ViewGroup)
                        .findViewById<TextView>(R.id.tv_btn_1)?.let { tv ->
                            items.getOrNull(0)?.let { cfg ->
                                btn.setCardBackgroundColor(cfg.bgColor)
                                // A button is styled only if its card, its text view and an item
                                // at that index all exist. For example, with two items, iv_btn_3
                                // keeps the colors and text from the layout.
                                tv.setTextColor(cfg.textColor)
                                tv.setText(cfg.textContent)
                            }
                        }
                }
            (Helpers.findDialogView(layer, "null cannot be cast to non-null type android.view.ViewGroup") as ViewGroup)
                .findViewById<MaterialCardView>(R.id.iv_btn_2)?.let { btn ->
                    (Helpers.findDialogView(layer, "null cannot be cast to non-null type android.view.ViewGroup") as ViewGroup)
                        .findViewById<TextView>(R.id.tv_btn_2)?.let { tv ->
                            items.getOrNull(1)?.let { cfg ->
                                btn.setCardBackgroundColor(cfg.bgColor)
                                tv.setTextColor(cfg.textColor)
                                tv.setText(cfg.textContent)
                            }
                        }
                }
            (Helpers.findDialogView(layer, "null cannot be cast to non-null type android.view.ViewGroup") as ViewGroup)
                .findViewById<MaterialCardView>(R.id.iv_btn_3)?.let { btn ->
                    (Helpers.findDialogView(layer, "null cannot be cast to non-null type android.view.ViewGroup") as ViewGroup)
                        .findViewById<TextView>(R.id.tv_btn_3)?.let { tv ->
                            items.getOrNull(2)?.let { cfg ->
                                btn.setCardBackgroundColor(cfg.bgColor)
                                // items[2] is the last entry variant 0 reads.
                                tv.setTextColor(cfg.textColor)
                                tv.setText(cfg.textContent)
                            }
                        }
                }
        } else {
            (layer.g.a(R.id.card) as CardView?)?.setCardBackgroundColor(cardColor)
            (Helpers.findDialogView(layer, "null cannot be cast to non-null type android.view.ViewGroup") as ViewGroup)
                .findViewById<ImageView>(R.id.iv_head)?.let {
                    AppUtils.setVisible(it)
                    it.setImageResource(R.drawable.bg_diag_t15)
                }
                ?: (Helpers.findDialogView(layer, "null cannot be cast to non-null type android.view.ViewGroup") as ViewGroup)
                    .findViewById<ImageView>(R.id.iv_head)?.let { AppUtils.setGone(it) }

            (Helpers.findDialogView(layer, "null cannot be cast to non-null type android.view.ViewGroup") as ViewGroup)
                .findViewById<TextView>(R.id.tv_title)?.apply {
                    setTextColor(titleColor)
                    // A null title hides tv_title with GONE so it takes no space. Any non-null
                    // title, even an empty one, is shown.
                    if (title == null) {
                        visibility = View.GONE
                    } else {
                        setText(title)
                        visibility = View.VISIBLE
                    }
                }
            (Helpers.findDialogView(layer, "null cannot be cast to non-null type android.view.ViewGroup") as ViewGroup)
                .findViewById<TextView>(R.id.tv_content)?.apply {
                    setTextColor(messageColor)
                    // The message follows the same rule: null gives GONE and any string gives
                    // VISIBLE.
                    if (message == null) {
                        visibility = View.GONE
                    } else {
                        setText(message)
                        visibility = View.VISIBLE
                    }
                }
            (Helpers.findDialogView(layer, "null cannot be cast to non-null type android.view.ViewGroup") as ViewGroup)
                .findViewById<MaterialCardView>(R.id.iv_btn_1)?.let { btn ->
                    (Helpers.findDialogView(layer, "null cannot be cast to non-null type android.view.ViewGroup") as ViewGroup)
                        .findViewById<TextView>(R.id.tv_btn_1)?.let { tv ->
                            items.getOrNull(0)?.let { cfg ->
                                btn.setCardBackgroundColor(cfg.bgColor)
                                // This branch never touches iv_btn_2 or iv_btn_3; items[0] styles
                                // button 1 as in variant 0.
                                tv.setTextColor(cfg.textColor)
                                tv.setText(cfg.textContent)
                            }
                        }
                }
            (Helpers.findDialogView(layer, "null cannot be cast to non-null type android.view.ViewGroup") as ViewGroup)
                .findViewById<MaterialCardView>(R.id.iv_btn_confirm)?.let { btn ->
                    (Helpers.findDialogView(layer, "null cannot be cast to non-null type android.view.ViewGroup") as ViewGroup)
                        .findViewById<TextView>(R.id.tv_btn_confirm)?.let { tv ->
                            items.getOrNull(1)?.let { cfg ->
                                btn.setCardBackgroundColor(cfg.bgColor)
                                // Here the second entry styles iv_btn_confirm and tv_btn_confirm,
                                // whereas variant 0 applies it to iv_btn_2.
                                tv.setTextColor(cfg.textColor)
                                tv.setText(cfg.textContent)
                            }
                        }
                }
        }
    }
}
