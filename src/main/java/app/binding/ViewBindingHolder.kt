package app.binding

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton

/**
 * Hand-written view binding of the third-party import's mood sheet (layout 2131558537): the views
 * are looked up once by the sheet's builder and kept here. [kind] 0 is the mood sheet.
 */
class ViewBindingHolder(val kind: Int) {
    lateinit var root: LinearLayout
    lateinit var closeButton: MaterialButton
    lateinit var confirmButton: MaterialButton
    lateinit var titleView: TextView
    lateinit var handleView: View
    lateinit var recyclerView: RecyclerView
    /** The root doubles as the card, so the card styling applies to the root. */
    lateinit var cardLayout: LinearLayout
    lateinit var scrollHintView: TextView
    lateinit var sourceLayout: LinearLayout
    lateinit var sourceLabelView: TextView
    lateinit var sourceNameView: TextView
    lateinit var subtitleView: TextView
}
