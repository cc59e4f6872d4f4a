/*
 * Shows a non-full-screen waiting dialog fragment whose binding is built by hand from the wait
 * layout. It checks for a button text, a card, a progress bar and a title in turn, and throws with
 * the id of the first one missing. Callers set the state field from outside, and a fragment
 * recreated from saved state without it closes itself as soon as its view is created.
 */
package app.dialog

import com.lp.diary.time.lock.R
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import app.base.BindingDialogFragment
import app.databinding.WaitDialogBinding
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.material.card.MaterialCardView

class ProgressDialogFragment : BindingDialogFragment<WaitDialogBinding>() {
    @JvmField
    var state: Any? = null

    override val isFullScreen: Boolean
        get() = false

    override fun inflateBinding(): ViewBinding {
        val view = layoutInflater.inflate(R.layout.dialog_wait, null, false)
        var id = R.id.text_extra_button1
        val button = D1_2.n(R.id.text_extra_button1, view) as TextView?
        if (button != null) {
            id = R.id.card_content
            val card = D1_2.n(R.id.card_content, view) as MaterialCardView?
            if (card != null) {
                id = R.id.progress_bar
                val bar = D1_2.n(R.id.progress_bar, view) as ProgressBar?
                if (bar != null) {
                    id = R.id.text_title
                    val title = D1_2.n(R.id.text_title, view) as TextView?
                    if (title != null) {
                        // The inflated root must be a ConstraintLayout, or this cast throws.
                        return WaitDialogBinding(view as ConstraintLayout, button, card, bar, title)
                    }
                }
            }
        }
        // id holds the first view that could not be found
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A restored dialog has lost its state, so it is closed
        if (savedInstanceState != null && state == null) {
            // dismissAllowingStateLoss avoids the exception that a plain dismiss can raise once
            // the state has been saved.
            dismissAllowingStateLoss()
        }
    }
}
