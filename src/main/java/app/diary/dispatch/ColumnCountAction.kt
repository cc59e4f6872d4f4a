/*
 * Drives the photo wall's layout menu through one callback with two modes. Mode 0 takes the
 * clicked ImageView and shows a two-entry action sheet: a column toggle and a date-filter entry.
 * Mode 1 takes a Boolean and applies the column count. The toggle entry is built on a mode-1
 * instance that shares this instance's IntRef, layout manager and activity, so both modes read and
 * write the same column count. Mode 1 also saves the count under PHOTO_WALL_COLUMN_COUNT and
 * switches the adapter's compact mode.
 */
package app.diary.dispatch

import kotlin.Unit
import android.content.Context
import android.widget.ImageView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.notebook.NotebookDeferredAction
import app.dialog2.TaskDispatcher
import app.common2.PrefsStore
import app.dispatch4.AppUtils
import layout.PreferenceFactory
import com.lp.diary.time.lock.feature.dialog.AppDialogs
import com.lp.diary.time.lock.feature.dialog.DialogAction
import com.lp.diary.time.lock.feature.photowall.PhotoWallActivity
import kotlin.jvm.internal.Ref

/**
 * The mode field picks the branch in invoke: the three-argument constructor ordered (IntRef,
 * layout manager, activity) gives mode 1, and the other order gives mode 0.
 */
class ColumnCountAction private constructor(
    val mode: Int,
    val columnCount: Ref.IntRef,
    val layoutManager: StaggeredGridLayoutManager,
    val activity: PhotoWallActivity
) : Function1<Any?, Any?> {

    // Applies the chosen column setting
    constructor(
        columnCount: Ref.IntRef,
        layoutManager: StaggeredGridLayoutManager,
        activity: PhotoWallActivity
    ) : this(1, columnCount, layoutManager, activity)

    // Shows the options menu anchored at the clicked view
    constructor(
        columnCount: Ref.IntRef,
        activity: PhotoWallActivity,
        layoutManager: StaggeredGridLayoutManager
    ) : this(0, columnCount, layoutManager, activity)

    /**
     * Both branches return Unit; value must be an ImageView in mode 0 and a Boolean in mode 1,
     * otherwise the cast throws.
     */
    override fun invoke(value: Any?): Any {
        val unit = Unit
        val layoutManager = this.layoutManager
        val columnCount = this.columnCount
        return when (mode) {
            0 -> {
                val anchor = value as ImageView
                // Only a count of exactly 3 counts as the three-column state; 2 or any other value
                // picks the other label.
                val isThreeColumns = columnCount.element == 3

                val activity = this.activity
                val toggleAction = ColumnCountAction(columnCount, layoutManager, activity)

                val columnsRes = if (isThreeColumns) 2131953341 else 2131953340
                // The second label is used as soon as either the activity's start time or its end
                // time is non-null.
                val filterRes = if (activity.startTime == null && activity.endTime == null) 2131953338 else 2131953339
                val actions = arrayOfNulls<DialogAction>(2)
                // The toggle is handed the mode-1 instance together with the current three-column
                // flag.
                val columnsAction = NotebookDeferredAction(1, toggleAction, isThreeColumns)
                actions[0] = DialogAction(activity.getString(columnsRes), 2131230949, false, selected = null, run = { columnsAction() })
                val filterAction = TaskDispatcher(19, activity)
                actions[1] = DialogAction(activity.getString(filterRes), 2131230942, true, selected = null, run = { filterAction() })
                // Both array slots are filled above, so filterNotNull always passes two entries.
                AppDialogs.showActionSheet(activity, actions.filterNotNull(), anchor, null, 206, false, true, false, 0, 856)
                unit
            }
            else -> {
                val threeColumns = value as Boolean
                // Only 2 or 3 is ever written here: false gives 2 and true gives 3.
                columnCount.element = if (!threeColumns) 2 else 3

                // Creates the PrefsStore singleton on first use, including its preferences from
                // the application context, so putInt below has a store to write to.
                if (PrefsStore.instance == null) {
                    val context: Context = AppUtils.context
                    val store = PrefsStore(17)
                    PrefsStore.prefs = PreferenceFactory.create(0, context.applicationContext, context.packageName, "_preferences")
                    PrefsStore.instance = store
                }
                PrefsStore.instance!!
                PrefsStore.putInt(columnCount.element, "PHOTO_WALL_COLUMN_COUNT")

                // Setting spanCount reflows the grid, and compactMode mirrors the three-column
                // choice.
                layoutManager.spanCount = columnCount.element
                val adapter = this.activity.adapter
                adapter.compactMode = threeColumns
                // Rebinding every row makes onBindViewHolder re-apply the compact or normal
                // margins, text sizes and badge size.
                adapter.notifyDataSetChanged()
                unit
            }
        }
    }
}
