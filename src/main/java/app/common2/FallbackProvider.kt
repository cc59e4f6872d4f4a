/*
 * Serves as a do-nothing implementation of three callback interfaces, so one object can stand in
 * as a diary item listener, cancel listener or stack trace filter. Every callback returns without
 * effect except filterStackTrace, which caps a trace at 1024 frames. The seven shared instances
 * differ only in kind.
 */
package app.common2

import android.view.View
import android.widget.LinearLayout
import app.debug.StackTraceFilter
import app.diary.timeline.DiaryItemListener
import app.diary.timeline.DiaryListItem
import app.diary.timeline.TimelineEvent
import app.dialog.CancelListener
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.review.DiaryComment

class FallbackProvider : StackTraceFilter, CancelListener,
    DiaryItemListener {

    /**
     * Each shared instance gets a distinct kind from 19 to 25, but no method here branches on it.
     */
    companion object {
        @JvmField
        val stringSource = FallbackProvider(19)

        @JvmField
        val intSource = FallbackProvider(20)

        @JvmField
        val longSource = FallbackProvider(21)

        @JvmField
        val longIntSource = FallbackProvider(22)

        @JvmField
        val stringSourceAlt = FallbackProvider(23)

        @JvmField
        val booleanSource = FallbackProvider(24)

        @JvmField
        val booleanSourceAlt = FallbackProvider(25)
    }

    @JvmField
    val kind: Int

    constructor(kind: Int) {
        this.kind = kind
    }

    override fun onBindDiary(diary: Diary) {
        // no-op
    }

    override fun onDiaryDeleted(diary: Diary) {
        // no-op
    }

    override fun onDiaryChanged(diary: Diary) {
        // no-op
    }

    override fun bindComment(diary: Diary, comment: DiaryComment, layout: LinearLayout) {
        // no-op
    }

    fun onItemSelected(item: DiaryListItem) {
        // no-op
    }

    /**
     * Forwards to bindItemView, so both entry points behave the same.
     */
    fun onBindItem(item: DiaryListItem, itemView: View) {
        bindItemView(item, itemView)
    }

    fun bindItemView(item: DiaryListItem, itemView: View) {
        // no-op
    }

    override fun onCancel() {
        // no-op
    }

    // Keeps the first and last 512 frames of an overly long trace.
    override fun filterStackTrace(stackTrace: Array<StackTraceElement>): Array<StackTraceElement> {
        // A trace of 1024 frames or fewer is returned as the same array, not a copy.
        if (stackTrace.size <= 1024) {
            return stackTrace
        }
        val result = arrayOfNulls<StackTraceElement>(1024)
        System.arraycopy(stackTrace, 0, result, 0, 512)
        // For 1500 frames this copies indices 988 to 1499 into slots 512 to 1023. Together the two
        // copies fill every slot, so the cast meets no nulls.
        System.arraycopy(stackTrace, stackTrace.size - 512, result, 512, 512)
        @Suppress("UNCHECKED_CAST")
        return result as Array<StackTraceElement>
    }

}
