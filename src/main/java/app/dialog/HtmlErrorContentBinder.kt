package app.dialog

import android.view.ViewGroup
import android.widget.TextView
import com.lp.diary.time.lock.R
import per.goweii.layer.dialog.DialogLayer

/**
 * Fills the HTML parse error dialog (layout dialog_html_error) once its views exist: title,
 * message, and the texts and colours of the cancel and confirm buttons. A view missing from the
 * layout is skipped.
 */
class HtmlErrorContentBinder(
    private val message: String,
    private val title: String,
    private val cancelText: String,
    private val cancelColor: Int,
    private val confirmText: String,
    private val confirmColor: Int
) : (Any?) -> Any? {

    override fun invoke(value: Any?): Any? {
        val dialog = value as DialogLayer
        val root = dialog.R_4().f() as ViewGroup
        root.findViewById<TextView>(R.id.tv_title)?.text = title
        root.findViewById<TextView>(R.id.tv_content)?.text = message
        root.findViewById<TextView>(R.id.btn_cancel)?.apply {
            text = cancelText
            setTextColor(cancelColor)
        }
        root.findViewById<TextView>(R.id.btn_confirm)?.apply {
            text = confirmText
            setTextColor(confirmColor)
        }
        return Unit
    }
}
