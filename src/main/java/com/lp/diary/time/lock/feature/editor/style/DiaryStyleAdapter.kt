/*
 * Builds the rows of the field list shown by DiaryPageStyleActivity, and the rows take their
 * content from the activity's fieldsItems. Each row has an icon, a label, a switch that hides or
 * shows the field, and a handle that starts a drag. Switch toggles and moveItem both save through
 * DiaryPageStyleSettings and then call activity.refreshFields(). When the mood field is pinned at
 * the top, its handle shows a badge instead, ignores touches and loses its move actions. moveItem
 * applies the same restriction to moves made through accessibility.
 */
package com.lp.diary.time.lock.feature.editor.style

import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat
import com.lp.diary.time.lock.R
import app.util5.AppUtils

class DiaryStyleAdapter(val activity: DiaryPageStyleActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int = activity.fieldsItems.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val row = LinearLayout(activity).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(AppUtils.dpToPx(16), AppUtils.dpToPx(3), AppUtils.dpToPx(8), AppUtils.dpToPx(3))
            layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(56))
        }
        val drag = ImageView(activity)
        row.addView(drag, LinearLayout.LayoutParams(AppUtils.dpToPx(18), AppUtils.dpToPx(18)))
        val title = activity.createTextView("")
        row.addView(title, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply {
            marginStart = AppUtils.dpToPx(14)
        })
        val toggle = DiaryStyleSwitch(activity).apply {
            dark = activity.isDark
        }
        row.addView(toggle, LinearLayout.LayoutParams(AppUtils.dpToPx(52), AppUtils.dpToPx(44)))
        // The handle text and size set here are overwritten on every bind, which picks either this
        // glyph or the mood badge.
        val handle = activity.createTextView("\u2261", 23f).apply {
            gravity = Gravity.CENTER
            setTextColor(activity.getSecondaryTextColor())
        }
        row.addView(handle, LinearLayout.LayoutParams(AppUtils.dpToPx(44), AppUtils.dpToPx(44)))
        return StyleSwitchHolder(row, drag, title, toggle, handle)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = holder as StyleSwitchHolder
        val field = activity.fieldsItems[position]
        row.icon.setImageDrawable(MetadataFieldIcon(activity.resources, field, activity.getSecondaryTextColor()))
        row.title.setText(activity.fieldLabelRes(field))
        // Clearing the listener first keeps the isChecked assignment for a recycled row from
        // saving a change for the field that row showed before.
        row.switchView.setOnCheckedChangeListener(null)
        // Checked means the field is visible, so the switch is the inverse of membership in
        // hidden.
        row.switchView.isChecked = field !in DiaryPageStyleSettings.loadCurrentLayout().hidden
        row.switchView.contentDescription = activity.getString(activity.fieldLabelRes(field))
        // The layout is reloaded inside the listener so that a change made after binding, such as
        // a reorder, is not overwritten; checking removes the field from hidden and unchecking
        // adds it.
        row.switchView.setOnCheckedChangeListener { _, checked ->
            val hidden = DiaryPageStyleSettings.loadCurrentLayout().hidden
            val updated = if (checked) hidden - field else hidden + field
            DiaryPageStyleSettings.saveLayout(DiaryPageStyleSettings.loadCurrentLayout().copy(hidden = updated))
            activity.refreshFields()
        }
        // True only for the MOOD row while mood is shown at the top; that row's handle becomes a
        // static badge.
        val mobileMoodToggle = field == DiaryMetadataField.MOOD && DiaryPageStyleSettings.loadCurrentLayout().isMoodAtTopShown()
        row.subtitle.text = if (mobileMoodToggle) activity.getString(R.string.mood_on_top_badge) else "\u2261"
        row.subtitle.textSize = if (mobileMoodToggle) 11f else 23f
        row.subtitle.importantForAccessibility = if (mobileMoodToggle) View.IMPORTANT_FOR_ACCESSIBILITY_NO else View.IMPORTANT_FOR_ACCESSIBILITY_YES
        row.subtitle.contentDescription = activity.getString(R.string.diary_field_reorder_content_description, activity.getString(activity.fieldLabelRes(field)))
        // Other rows start a drag on ACTION_DOWN, which is the only way ReorderCallback drags
        // begin because long-press drag is off there. Returning true for the pinned mood row
        // consumes its touches.
        row.subtitle.setOnTouchListener { _, event ->
            if (!mobileMoodToggle && event.actionMasked == MotionEvent.ACTION_DOWN) {
                activity.touchHelper?.startDrag(holder)
            }
            mobileMoodToggle
        }
        if (mobileMoodToggle) {
            ViewCompat.removeAccessibilityAction(row.subtitle, 8192)
            ViewCompat.removeAccessibilityAction(row.subtitle, 4096)
        } else {
            // Move up and move down are exposed as scroll actions, so reordering works without
            // dragging; replacing the actions keeps rebinds from stacking duplicates.
            ViewCompat.replaceAccessibilityAction(row.subtitle, AccessibilityActionCompat.ACTION_SCROLL_BACKWARD, activity.getString(R.string.diary_field_move_up_action)) { _, _ -> moveItem(row, -1) }
            ViewCompat.replaceAccessibilityAction(row.subtitle, AccessibilityActionCompat.ACTION_SCROLL_FORWARD, activity.getString(R.string.diary_field_move_down_action)) { _, _ -> moveItem(row, 1) }
        }
    }

    /**
     * Moves the holder's field by offset (-1 for up, +1 for down) and reports whether it moved.
     * For example, the first row moved up gives to = -1 and returns false. It also refuses when
     * the pinned mood is the source or the target.
     */
    fun moveItem(holder: StyleSwitchHolder, offset: Int): Boolean {
        val from = holder.bindingAdapterPosition
        val to = from + offset
        if (from < 0 || from >= activity.fieldsItems.size || to < 0 || to >= activity.fieldsItems.size) return false
        if (DiaryPageStyleSettings.loadCurrentLayout().isMoodAtTopShown() && (activity.fieldsItems[from] == DiaryMetadataField.MOOD || activity.fieldsItems[to] == DiaryMetadataField.MOOD)) return false
        // The new order is saved first, so refreshFields sees it.
        DiaryPageStyleSettings.saveLayout(DiaryPageStyleSettings.loadCurrentLayout().moveOrder(from, to))
        activity.refreshFields()
        return true
    }
}
