/*
 * Before each measure pass, resizes the quick-add activity's controls scroll and adjusts the
 * header and footer paddings to the measured height. Nothing changes when the activity has no
 * controls scroll. The layout is then measured with the new values.
 */
package app.notebook.ui

import android.widget.LinearLayout
import com.lp.diary.time.lock.feature.notebook.NotebookQuickAddActivity

class ResponsiveLayout : LinearLayout {
    private val mode: Int
    private val target: Any

    constructor(activity: NotebookQuickAddActivity) : super(activity) {
        mode = 1
        target = activity
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        when (mode) {
            0 -> error("mode 0: no call site builds it, see ResponsiveLayoutUnreached.kt")
            else -> {
                val owner = target as NotebookQuickAddActivity
                val scroll = owner.controlsScroll
                if (scroll != null) {
                    val height = MeasureSpec.getSize(heightMeasureSpec)
                    // On screens shorter than 480 dp, the scroll gets a third of the height, for
                    // example 400 px of 1200. Otherwise it wraps its content.
                    scroll.layoutParams.height = if (height < owner.dpToPx(480)) height / 3 else LayoutParams.WRAP_CONTENT
                    // Tighter paddings on short screens
                    val compact = height < owner.dpToPx(360)
                    // A missing header row throws here instead of letting measuring continue.
                    val toolbar = owner.headerRow
                        ?: throw UninitializedPropertyAccessException("lateinit property headerRow has not been initialized")
                    toolbar.setPadding(
                        owner.dpToPx(18),
                        owner.dpToPx(if (compact) 4 else 12),
                        owner.dpToPx(18),
                        owner.dpToPx(if (compact) 4 else 12)
                    )
                    val footer = owner.footerRow
                        ?: throw UninitializedPropertyAccessException("lateinit property footerRow has not been initialized")
                    footer.setPadding(
                        owner.dpToPx(22),
                        owner.dpToPx(if (compact) 4 else 12),
                        owner.dpToPx(22),
                        owner.dpToPx(if (compact) 4 else 14)
                    )
                }
            }
        }
        // Runs after the changes, so this same pass measures with the new height and paddings.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
