package app.notebook.ui

import android.view.View.MeasureSpec
import com.lp.diary.time.lock.feature.notebook.NotebookActivity

// ResponsiveLayout's mode 0 (a panel sized for a BaiduToken host): no call site builds it and
// BaiduToken exists nowhere. Lines moved verbatim; the layout's mode 0 fails naming this file.
private class ResponsiveLayoutUnreached : android.widget.LinearLayout {
    private val mode: Int
    private val target: Any

    constructor(token: BaiduToken, activity: NotebookActivity) : super(activity) {
        mode = 0
        target = token
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        when (mode) {
            0 -> {
                val height = MeasureSpec.getSize(heightMeasureSpec)
                val owner = target as BaiduToken
                val params = owner.panel.layoutParams
                if (params != null) {
                    val max = owner.dpToPx(350)
                    val available = height - owner.dpToPx(180)
                    // Panel height is the smallest of 350dp, 45% of the height, and the height
                    // minus 180dp (floored at 0). At density 1 with height 1000: min(350, 450,
                    // 820) = 350.
                    params.height = minOf(max, minOf((height * 0.45f).toInt(), maxOf(0, available)))
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
