/*
 * Two-argument callback whose mode selects the body. Modes 0 and 1 run the same code. They turn a
 * step index and a fraction within it into overall progress capped at 1, then call
 * DiaryBackupHelper.reportUpload with the listener. Other modes bind Integer items on a
 * BindingAdapter to the font size item layout and give the adapter a FontSizeNumberBinder built
 * from target, scale and extra.
 */
package app.diary.sync

import androidx.recyclerview.widget.RecyclerView
import com.drake.brv.BindingAdapter
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.timeline.style.FontSizeNumberBinder
import com.lp.diary.time.lock.feature.timeline.style.TimeLineDesignActivity
import java.lang.reflect.Modifier
import app.progress.ProgressSteps
import app.progress2.ProgressListener

/**
 * Two-argument callback used by the timeline style screens; [mode] selects which body runs.
 */
class TimelineStyleLambda(
    val target: Any,
    val scale: Float,
    val extra: Any,
    val mode: Int
) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? = when (mode) {
        0 -> {
            val step = p1 as Int
            // Here scale is the share of one step. With scale 0.25, step 2 and fraction 0.5, the
            // result is 0.25*0.5 + 2*0.25 = 0.625. The cap below only limits the top, so values
            // above 1 become 1 and negative input passes through.
            val pos = scale * (p2 as Float) + step * scale
            (target as ProgressSteps).setStepProgress(if (pos > 1f) 1f else pos, 1)
            DiaryBackupHelper.reportUpload(target, extra as ProgressListener)
            Unit
        }
        1 -> {
            val step6 = p1 as Int
            val pos6 = scale * (p2 as Float) + step6 * scale
            (target as ProgressSteps).setStepProgress(if (pos6 > 1f) 1f else pos6, 1)
            DiaryBackupHelper.reportUpload(target, extra as ProgressListener)
            Unit
        }
        else -> {
            val adapt = p1 as BindingAdapter
            // The RecyclerView argument is only type-checked here, so a wrong type throws
            // ClassCastException.
            p2 as RecyclerView
            // Integer 不是接口，实际走 else 分支登记条目布局
            if (Modifier.isInterface(Int::class.javaObjectType.modifiers)) {
                // Both branches supply the same lambda, which returns item_option_font_size for
                // every Integer item.
                val type: Any.(Int) -> Int = { R.layout.item_option_font_size }
                adapt.a(Int::class.javaObjectType, type)
            } else {
                val type: Any.(Int) -> Int = { R.layout.item_option_font_size }
                adapt.f_2.put(Int::class.javaObjectType, type)
            }
            // In this mode target must be a TimeLineDesignActivity and extra a RecyclerView, or
            // these casts throw.
            adapt.d = FontSizeNumberBinder(target as TimeLineDesignActivity, scale, extra as RecyclerView)
            Unit
        }
    }
}
