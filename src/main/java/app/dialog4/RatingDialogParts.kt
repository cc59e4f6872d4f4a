package app.dialog4

import android.content.DialogInterface
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.rating.RatingTarget
import com.google.android.material.button.MaterialButton
import com.lp.common.uimodule.rate.ReviewBar
import kotlin.jvm.internal.Ref.FloatRef

/** The views of the rating dialog's content (dialog_rating_binder.xml). */
class RatingContentBinding(
    @JvmField val root: ConstraintLayout,
    @JvmField val description: TextView,
    @JvmField val ratingBar: ReviewBar,
)

/**
 * The rating dialog's star bar listener (kind 4, the only kind built): the picked rating is kept
 * in [selectedRating] (which the confirm action reads), the dialog's icon and the description
 * follow it (RatingDialogs.ICON_RES / TITLE_RES, indexed by the number of stars), and the confirm
 * button is enabled once a star is picked.
 */
class RatingStarListener(
    private val selectedRating: FloatRef,
    private val iconView: ImageView?,
    private val binding: RatingContentBinding,
    private val confirmButton: MaterialButton,
    private val kind: Int,
) : ReviewBar.OnRatingChangeListener {
    override fun onRatingChanged(bar: ReviewBar, rating: Float) {
        when (kind) {
            4 -> {
                selectedRating.element = rating
                val index = rating.toInt().coerceIn(0, RatingDialogs.ICON_RES.size - 1)
                iconView?.setImageResource(RatingDialogs.ICON_RES[index])
                if (index > 0) binding.description.setText(RatingDialogs.TITLE_RES[index])
                confirmButton.isEnabled = rating > 0f
            }
            else -> error("RatingStarListener: kind $kind is built nowhere")
        }
    }
}

/**
 * The rating dialog's cancel listener (kind 0, the only kind built): a cancelled dialog reports
 * no rating, so [target] is not told anything (RatingTarget receives only a picked rating).
 */
class RatingCancelListener(private val kind: Int, private val target: RatingTarget) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface) {
        when (kind) {
            0 -> Unit
            else -> error("RatingCancelListener: kind $kind is built nowhere for $target")
        }
    }
}
