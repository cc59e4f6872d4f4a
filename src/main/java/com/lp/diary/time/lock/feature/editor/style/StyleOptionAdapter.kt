/*
 * Rows are drawn straight from the shared holders the notebook loader fills: items.element gives
 * the notebooks and counts.element the diary count per notebook uuid, both read at bind time, so a
 * reload only needs notifyDataSetChanged. The selectedIds set is also shared with the picker, and
 * the adapter changes it in place on each tap. Taps are ignored while the dialog is busy;
 * otherwise the toggle, the header count, enabling confirm and rebinding the tapped row follow in
 * that order.
 */
package com.lp.diary.time.lock.feature.editor.style

import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.diary.model.NoteBookSettings
import com.lp.diary.time.lock.R
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/**
 * The rows of the notebook picker: a notebook's name, how many diaries it holds and a check box.
 * A tap toggles the notebook in [selectedIds], updates the selected count in the sheet's header
 * and enables confirming.
 */
class StyleOptionAdapter(
    private val items: Ref.ObjectRef<List<NoteBookSettings>>,
    private val dialog: DiaryAttributeDialog,
    private val colors: StyleColors,
    private val accentColor: Int,
    private val contrastColor: Int,
    private val activity: AppCompatActivity,
    private val counts: Ref.ObjectRef<Map<String, Int>>,
    @Suppress("unused") private val scope: CoroutineScope,
    private val selectedIds: MutableSet<String>,
) : RecyclerView.Adapter<StyleOptionAdapter.Holder>() {

    /**
     * Keeps the row's child views so binding only sets text, check state and background and never
     * looks them up.
     */
    class Holder(
        val row: LinearLayout,
        val name: TextView,
        val count: TextView,
        val check: CheckBox,
    ) : RecyclerView.ViewHolder(row)

    /**
     * A holder whose list is still null counts as empty, so the list can attach before the first
     * load ends.
     */
    override fun getItemCount(): Int = items.element?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val density = activity.resources.displayMetrics.density
        // Rounds to the nearest pixel: at density 2.75, 52dp is 143.5 and becomes 144.
        fun dp(value: Int) = (value * density + 0.5f).toInt()
        val row = LinearLayout(activity).apply {
            gravity = Gravity.CENTER_VERTICAL
            minimumHeight = dp(52)
            setPadding(dp(12), dp(6), dp(12), dp(6))
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each row spans the list and grows
            // with its text.
            layoutParams = RecyclerView.LayoutParams(-1, -2).apply { bottomMargin = dp(4) }
        }
        val name = TextView(activity).apply {
            setTextColor(colors.text)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        }
        val count = TextView(activity).apply {
            setTextColor(colors.secondaryText)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        }
        val check = CheckBox(activity).apply {
            // The box takes no touches or focus, so every tap reaches the row's listener and
            // toggles the whole row.
            isClickable = false
            isFocusable = false
            // The tint is cleared so it does not recolour the CheckBoxDrawable set next.
            buttonTintList = null
            buttonDrawable = CheckBoxDrawable(accentColor, contrastColor, colors.secondaryText)
        }
        // Weight 1 with zero width lets the name take the space the count and box leave.
        row.addView(name, LinearLayout.LayoutParams(0, -2, 1f))
        row.addView(count, LinearLayout.LayoutParams(-2, -2).apply { marginEnd = dp(10) })
        row.addView(check, LinearLayout.LayoutParams(dp(24), dp(24)))
        return Holder(row, name, count, check)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val book = items.element[position]
        val selected = book.uuid in selectedIds
        holder.name.text = book.name
        // A notebook with no diaries has no entry in the map and shows 0.
        holder.count.text = (counts.element?.get(book.uuid) ?: 0).toString()
        holder.check.isChecked = selected
        holder.row.background = DiaryAttributeDialog.createRoundedDrawable(
            colors.surface, 12, if (selected) accentColor else colors.stroke
        )
        holder.row.contentDescription = book.name
        // Screen readers hear the row as a checkable item in the current state; the delegate is
        // rebuilt on each bind because the state changes.
        ViewCompat.setAccessibilityDelegate(holder.row, CheckableAccessibilityDelegate(false, selected))
        holder.row.setOnClickListener {
            if (dialog.busy) return@setOnClickListener
            // remove returns false when the uuid was absent, so the same line deselects a checked
            // notebook and selects an unchecked one.
            if (!selectedIds.remove(book.uuid)) selectedIds.add(book.uuid)
            dialog.headerLeft.text = activity.getString(R.string.selected_notebook_count, selectedIds.size)
            dialog.setSaveEnabled(true)
            // The adapter position is read at tap time, since the bound position can be stale
            // after other changes.
            notifyItemChanged(holder.bindingAdapterPosition)
        }
    }
}
