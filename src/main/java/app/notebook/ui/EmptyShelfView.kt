/*
 * Builds a vertically centred column from two texts. The first is a grey title, and the second is
 * a tappable text that runs onCreate. Both strings are looked up by key through strings.A.
 * Everything is laid out once in init, and the only other thing kept is coverRenderer, held for
 * callers.
 */
package app.notebook.ui

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.work.impl.model.l_2
import dev.obtafen.ui.CoverRenderer

/** What the shelf shows with no notebooks: a short message and a button that creates the first one ([onCreate]). */
class EmptyShelfView(
    context: Context,
    val coverRenderer: CoverRenderer,
    strings: l_2,
    private val onCreate: () -> Unit,
) : LinearLayout(context) {
    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        val density = resources.displayMetrics.density
        // 24 dp converted to pixels by truncation, for example 63 px at density 2.625. The same
        // value serves as the column padding, the button's horizontal padding and its top margin.
        val padding = (24 * density).toInt()
        setPadding(padding, padding, padding, padding)
        addView(TextView(context).apply {
            text = strings.A("emptyShelfTitle")
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            setTextColor(Color.GRAY)
        }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(TextView(context).apply {
            text = strings.A("newNotebook")
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            isClickable = true
            isFocusable = true
            // Vertical padding is half the horizontal, which gives the button a taller tap area
            // than its text alone.
            setPadding(padding, padding / 2, padding, padding / 2)
            setOnClickListener { onCreate() }
        }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { topMargin = padding })
    }
}
