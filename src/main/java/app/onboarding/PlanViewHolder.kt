package app.onboarding

import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class PlanViewHolder(adapter: PlanAdapter, val root: View) : RecyclerView.ViewHolder(root) {
    val titleView: TextView = root.findViewById(2131363858)
    val subtitleView: TextView = root.findViewById(2131363932)
    val cardView: View = root.findViewById(2131362861)

    init {
        val textScale = adapter.setTextScale
        // The title size is 1 plus the scale, so a scale of 14 gives 15sp.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 1.0f + textScale)
        // The subtitle auto-sizes between 9sp and the scaled size.
        val maxSize = Math.max(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textScale, root.resources.displayMetrics).toInt(), 1)
        val minSize = Math.max(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 9.0f, root.resources.displayMetrics).toInt(), 1)
        if (minSize < maxSize) {
            subtitleView.setAutoSizeTextTypeUniformWithConfiguration(minSize, maxSize, 1, 0)
        }
    }
}
