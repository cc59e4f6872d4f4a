/*
 * Serves two dialog callbacks chosen by typeTag, and the payload fields hold different things in
 * each form. The FloatRef form handles the rating dialog's confirm click: it reports the chosen
 * rating, asks for a review on five stars and closes the dialog. The other form fills a
 * DialogLayer with an optional icon, a title and content text, then recolours two views from the
 * current theme.
 */
package app.dialog4

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import app.rating.RatingTarget
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.util.Helpers
import app.util5.AppUtils
import app.dialog4.ReviewRequester as ListUtils
import java.io.Serializable
import kotlin.jvm.internal.Ref.FloatRef
import per.goweii.layer.dialog.DialogLayer

internal class RatingDialogAction : Function1<Any?, Any?> {

    /**
     * 0 selects the confirm-click form and 1 the dialog-layer form; invoke treats any value other
     * than 0 like 1.
     */
    private val typeTag: Int
    private val ratingBar: Serializable?
    private val rating: Any?
    private val dark: Boolean
    /**
     * In form 0, ratingBar is the FloatRef, rating the RatingTarget and context the Activity; in
     * form 1 they hold the icon id, the title and the content, and dark holds centerTitle.
     */
    private val context: Any?

    constructor(iconResId: Int?, title: String, centerTitle: Boolean, content: String) {
        typeTag = 1
        ratingBar = iconResId
        rating = title
        dark = centerTitle
        context = content
    }

    constructor(ratingBar: FloatRef, rating: RatingTarget, context: Activity, dark: Boolean) {
        typeTag = 0
        this.ratingBar = ratingBar
        this.rating = rating
        this.context = context
        this.dark = dark
    }

    override fun invoke(value: Any?): Any? {
        when (typeTag) {
            0 -> {
                // These casts rely on invoke getting a Dialog and on the object being built with
                // the FloatRef constructor; any other pairing throws ClassCastException.
                val activity = context as Activity
                val dialog = value as Dialog
                val ref = ratingBar as FloatRef
                val element = ref.element
                // A value of 0 means no star was chosen, so the click does nothing and the dialog
                // stays open.
                if (element != 0f) {
                    (rating as RatingTarget).ratingListener(element)
                    val fl = ref.element
                    // Example: 5f reports 5 and then requests a review; 3f reports 3 and only
                    // dismisses.
                    if (fl == 5f) {
                        try {
                            ListUtils.requestReview(activity, dark)
                        } catch (exception: Exception) {
                            // A failed review request is turned into a short toast, and the dialog
                            // is still dismissed below.
                            Toast.makeText(activity, 2131951694, Toast.LENGTH_SHORT).show()
                        }
                    }
                    dialog.dismiss()
                }
                return Unit
            }
            else -> {
                val dialogLayer = value as DialogLayer
                val iconResId = ratingBar as Int?
                var rootView = Helpers.findDialogView(dialogLayer, "null cannot be cast to non-null type android.view.ViewGroup") as ViewGroup
                var iconView = rootView.findViewById<ImageView>(2131362625)
                // The icon is shown only when an id was given and the view exists; otherwise the
                // view is hidden if it is found.
                if (iconResId != null && iconView != null) {
                    AppUtils.setVisible(iconView)
                    iconView.setImageResource(iconResId)
                } else {
                    rootView = Helpers.findDialogView(dialogLayer, "null cannot be cast to non-null type android.view.ViewGroup") as ViewGroup
                    iconView = rootView.findViewById(2131362625)
                    if (iconView != null) {
                        AppUtils.setGone(iconView)
                    }
                }
                rootView = Helpers.findDialogView(dialogLayer, "null cannot be cast to non-null type android.view.ViewGroup") as ViewGroup
                var titleView = rootView.findViewById<TextView>(2131363691)
                titleView.setText(rating as String)
                if (dark) {
                    rootView = Helpers.findDialogView(dialogLayer, "null cannot be cast to non-null type android.view.ViewGroup") as ViewGroup
                    titleView = rootView.findViewById(2131363691)
                    titleView.gravity = Gravity.CENTER
                }
                rootView = Helpers.findDialogView(dialogLayer, "null cannot be cast to non-null type android.view.ViewGroup") as ViewGroup
                val contentView = rootView.findViewById<TextView>(2131363688)
                contentView.setText(context as String)
                val c = dialogLayer.R_4().f() as ViewGroup
                val t = c.findViewById<TextView>(2131362006)
                // A theme from ThemeTransitionManager is used only if it is a ThemeColors;
                // otherwise ThemeManager's current theme supplies the colour, and the same lookup
                // is repeated for the second view.
                val targetTheme = ThemeTransitionManager.getCurrentTheme()
                val base = if (targetTheme is ThemeColors) targetTheme else ThemeManager.getCurrentTheme()
                t.setTextColor(base.getSubtitleColor())
                val c2 = dialogLayer.R_4().f() as ViewGroup
                val t2 = c2.findViewById<TextView>(2131362084)
                val targetTheme2 = ThemeTransitionManager.getCurrentTheme()
                val base2 = if (targetTheme2 is ThemeColors) targetTheme2 else ThemeManager.getCurrentTheme()
                t2.setTextColor(base2.getBaseColor())
                return Unit
            }
        }
    }
}
