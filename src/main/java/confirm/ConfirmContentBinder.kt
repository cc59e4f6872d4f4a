package confirm

import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lp.diary.time.lock.R
import per.goweii.layer.dialog.DialogLayer

/**
 * Binds a confirm dialog's texts when its views are bound (layout 2131558508, layout_l_2): the
 * [title], the formatted [spanned] content, and [confirmText] on the confirm button (2131362084);
 * the cancel button (2131362006) gets the platform's "Cancel" when the layout gives it no text.
 * [plainText] is the content without formatting: it is read out by screen readers, and a blank
 * one hides the content view.
 */
class ConfirmContentBinder(
    val spanned: Spanned,
    val plainText: String,
    val title: String,
    val confirmText: String,
) : (DialogLayer) -> Unit {

    override fun invoke(layer: DialogLayer) {
        val root = layer.R_4().f() as ViewGroup
        root.findViewById<TextView>(R.id.title)?.text = title
        val content = root.findViewById<TextView>(R.id.content)
        if (content != null) {
            content.text = spanned
            content.contentDescription = plainText
            content.visibility = if (plainText.isBlank()) View.GONE else View.VISIBLE
        }
        root.findViewById<TextView>(2131362084)?.text = confirmText
        val cancel = root.findViewById<TextView>(2131362006)
        if (cancel != null && cancel.text.isNullOrEmpty()) {
            cancel.setText(android.R.string.cancel)
        }
    }
}
