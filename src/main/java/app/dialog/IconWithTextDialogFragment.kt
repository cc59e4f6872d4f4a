/*
 * Shows a non-full-screen dialog fragment whose binding is built by hand from the icon-with-text
 * layout, and holds the callback that DialogHelper assigns after showing it. Once the view exists,
 * taps on the view bound as desc go through a debounced listener to a CallbackDispatcher that is
 * given this fragment.
 */
package app.dialog

import com.lp.diary.time.lock.R
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import app.base.BindingDialogFragment
import app.callbacks.CallbackDispatcher
import app.databinding.IconWithTextBinding
import app.util5.AppUtils
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.material.card.MaterialCardView

class IconWithTextDialogFragment : BindingDialogFragment<IconWithTextBinding>() {
    @JvmField
    var callback: ActionCallback? = null

    override val isFullScreen: Boolean
        get() = false

    override fun inflateBinding(): ViewBinding {
        // Inflated without a parent, so the root must be a ConstraintLayout for the cast below to
        // succeed.
        val view = layoutInflater.inflate(R.layout.dialog_icon_with_text, null, false)
        // Views are checked in the order desc, icon, card, title, and id moves ahead of each
        // lookup so a failure reports the first missing view.
        var id = R.id.text_extra_button2
        val desc = D1_2.n(R.id.text_extra_button2, view) as TextView?
        if (desc != null) {
            id = R.id.image_icon
            val icon = D1_2.n(R.id.image_icon, view) as ImageView?
            if (icon != null) {
                id = R.id.card_content
                val card = D1_2.n(R.id.card_content, view) as MaterialCardView?
                if (card != null) {
                    id = R.id.text_title
                    val title = D1_2.n(R.id.text_title, view) as TextView?
                    if (title != null) {
                        return IconWithTextBinding(view as ConstraintLayout, desc, icon, card, title)
                    }
                }
            }
        }
        // id holds the first view that could not be found
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding?.let {
            // 500 ms is handed to the debounce helper; with no binding, no listener is set.
            AppUtils.setDebouncedClickListener(it.desc, 500L, CallbackDispatcher(4, this@IconWithTextDialogFragment))
        }
    }
}
