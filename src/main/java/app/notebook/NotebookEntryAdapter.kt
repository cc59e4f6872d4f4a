/*
 * Shows the activity's pending entries as a list of month headers and selectable diary rows, each
 * entry being a DiaryRow. Every view is built in code in onCreateViewHolder and read back by child
 * index in onBindViewHolder, so the two must keep the same tree order. A row's checked state comes
 * from the activity's isSelected, and changes go to DiarySelectionListener.
 */
package app.notebook

import android.graphics.Typeface
import app.notebook.filter.EntryViewHolder
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ActionDispatcher
import app.util5.AppUtils
import com.lp.diary.time.lock.feature.notebook.NotebookQuickAddActivity
import java.text.DateFormat
import java.util.Date

class NotebookEntryAdapter(private val activity: NotebookQuickAddActivity) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = activity.pendingEntries.size

    /**
     * A row with a month is a header (type 0); any other row, including one with only a diary, is
     * type 1.
     */
    override fun getItemViewType(i: Int) = if ((activity.pendingEntries[i] as DiaryRow).month != null) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        // Type 0 is a single hint-coloured text view; type 1 is a check box beside a vertical
        // column holding a title-and-date line, a preview and a divider.
        val view: View = if (i == 0) {
            this.activity.createTextView("", NotebookQuickAddActivity.getHintColor(), 12.0f).apply {
                setPadding(activity.dpToPx(58), activity.dpToPx(10), activity.dpToPx(22), activity.dpToPx(9))
            }
        } else {
            LinearLayout(this.activity).apply { 
                gravity = Gravity.CENTER_VERTICAL
                setPadding(activity.dpToPx(10), 0, activity.dpToPx(22), 0)
                // The check box is 44 dp wide and fills the row height (-1 is MATCH_PARENT).
                addView(CircleCheckBox(this@NotebookEntryAdapter.activity), LinearLayout.LayoutParams(activity.dpToPx(44), -1))
                addView(LinearLayout(this@NotebookEntryAdapter.activity).apply { 
                    orientation = 1
                    setPadding(activity.dpToPx(4), activity.dpToPx(10), 0, 0)
                    addView(LinearLayout(this@NotebookEntryAdapter.activity).apply { 
                        gravity = Gravity.CENTER_VERTICAL
                        minimumHeight = activity.dpToPx(21)
                        addView(activity.createTextView("", NotebookQuickAddActivity.getTextColor(), 15.0f).apply { 
                            // Weight 600 gives a semibold face of the current typeface, not
                            // italic.
                            typeface = Typeface.create(typeface, 600, false)
                            maxLines = 1
                            ellipsize = TextUtils.TruncateAt.END
                            // The title shrinks from 15 sp to 14 sp in 1 sp steps when it does not
                            // fit on its single line.
                            setAutoSizeTextTypeUniformWithConfiguration(14, 15, 1, TypedValue.COMPLEX_UNIT_SP)
                        }, LinearLayout.LayoutParams(0, -2, 1.0f))
                        addView(activity.createTextView("", NotebookQuickAddActivity.getHintColor(), 12.0f).apply { 
                            gravity = Gravity.CENTER_VERTICAL
                        }, LinearLayout.LayoutParams(-2, -2).apply { 
                            marginStart = activity.dpToPx(10)
                        })
                    })
                    addView(activity.createTextView("", NotebookQuickAddActivity.getHintColor(), 14.0f).apply { 
                        maxLines = 2
                        ellipsize = TextUtils.TruncateAt.END
                        includeFontPadding = true
                        // A multiplier of 1.5 spaces the two preview lines at one and a half times
                        // the normal line height.
                        setLineSpacing(0.0f, 1.5f)
                    }, LinearLayout.LayoutParams(-1, -2).apply { 
                        topMargin = activity.dpToPx(3)
                    })
                    addView(View(activity).apply { 
                        setBackgroundColor(NotebookQuickAddActivity.getBorderColor()) 
                    }, LinearLayout.LayoutParams(-1, activity.dpToPx(0.5)).apply { 
                        topMargin = activity.dpToPx(9.5)
                    })
                }, LinearLayout.LayoutParams(0, -2, 1.0f))
            }
        }
        // Items span the list width and wrap their content height.
        view.layoutParams = RecyclerView.LayoutParams(-1, -2)
        return EntryViewHolder(view, null, null, null, null)
    }

    /**
     * Child indices below follow the tree built for type 1: child 0 is the check box, child 1 is
     * the column, whose first child is the title line.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        val row = activity.pendingEntries[i] as DiaryRow
        if (row.month != null) {
            (holder.itemView as TextView).text = row.month
            return
        }
        // A non-header row without a diary is not bound.
        val diary = row.diary ?: return
        val linearLayout = holder.itemView as LinearLayout
        val item0 = linearLayout.getChildAt(0) as CheckBox
        val item1 = linearLayout.getChildAt(1) as LinearLayout
        val item1_1 = item1.getChildAt(0) as LinearLayout
        var item_name = diary.title
        // A blank title falls back to the localized "untitled" text, which is also used for the
        // check box description.
        if (item_name.isBlank()) {
            item_name = activity.text("untitled")
        }
        (item1_1.getChildAt(0) as TextView).text = item_name
        (item1_1.getChildAt(1) as TextView).text = DateFormat.getDateInstance(DateFormat.SHORT, activity.getResources().getConfiguration().getLocales().get(0)).format(Date(diary.suitShowTime))
        val smallContent = diary.smallContent
        (item1.getChildAt(1) as TextView).text = if (smallContent.isBlank()) activity.text("no_content") else smallContent
        // The old listener is removed first so that restoring the checked state of a recycled view
        // does not fire a listener bound to another diary.
        item0.setOnCheckedChangeListener(null)
        item0.setChecked(activity.isSelected(diary.uuid))
        item0.setContentDescription(item_name)
        item0.setOnCheckedChangeListener(DiarySelectionListener(activity, diary, item0))
        item1.setClickable(true)
        item1.setFocusable(true)
        item1.setContentDescription(activity.text("preview") + ": " + item_name)
        // Clicks on the text column are debounced to at most one per 500 ms.
        AppUtils.setDebouncedClickListener(item1, 500L, ActionDispatcher(activity, diary))
    }
}
