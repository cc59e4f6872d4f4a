/*
 * Shows diaries as themed cards, each with a checkbox whose checked state comes from
 * selectedUuids, keyed by diary uuid. onCreateViewHolder inflates the row and gathers its child
 * views into a binding, failing at once if any is missing. onBindViewHolder fills in the texts and
 * colors from the current theme and attaches new listeners to the row. The row count follows the
 * diaries list.
 */
package app.diaries.list

import android.content.res.ColorStateList
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dispatch4.AppUtils
import app.notebook.ui.ToggleListener
import app.theme.transition.ThemeTransitionManager
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.material.card.MaterialCardView
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.chart.ActionClickListener
import com.lp.diary.time.lock.feature.sync.CloudDispatchFunction
import app.theme.ThemeColors
import app.theme.ThemeManager
import databinding.LayoutItemDiaryBinding
import java.text.SimpleDateFormat
import java.util.LinkedHashSet
import java.util.Locale

class DiaryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var cloudDispatchFunction: CloudDispatchFunction? = null
    /**
     * Positions passed to onBindViewHolder index straight into this list, so the RecyclerView must
     * be told whenever it is replaced.
     */
    var diaries: List<Diary> = emptyList()
    /**
     * Selection is kept by uuid, not by position, so it still holds when the list changes; a diary
     * with a null uuid never shows as checked.
     */
    val selectedUuids = LinkedHashSet<String>()
    /**
     * One formatter serves both time labels: 24-hour clock, minute precision, default locale.
     */
    val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_diary, parent, false)
        // Looks up each child view in turn; the id of the first one not found is reported.
        var missingId = R.id.select_checkbox
        val selectCheckbox = D1_2.n(R.id.select_checkbox, view) as CheckBox?
        if (selectCheckbox != null) {
            val card = view as MaterialCardView
            missingId = R.id.diary_content
            val diaryContent = D1_2.n(R.id.diary_content, view) as TextView?
            if (diaryContent != null) {
                missingId = R.id.diary_update_time
                val diaryUpdateTime = D1_2.n(R.id.diary_update_time, view) as TextView?
                if (diaryUpdateTime != null) {
                    missingId = R.id.diary_time
                    val diaryTime = D1_2.n(R.id.diary_time, view) as TextView?
                    if (diaryTime != null) {
                        // The card view is passed twice, once as the binding root and once as its
                        // card field.
                        val binding = LayoutItemDiaryBinding(card, selectCheckbox, card, diaryContent, diaryUpdateTime, diaryTime)
                        return DiaryViewHolder(binding)
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        // The message carries the full resource name of the first missing id, so a broken layout
        // fails at creation rather than at bind time.
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder returns only DiaryViewHolder.
        val holder = holder as DiaryViewHolder
        val diary = diaries[position]
        val binding = holder.binding

        val theme = ThemeManager.getCurrentTheme()
        binding.card.setCardBackgroundColor(theme.dayTextColor)
        binding.diaryTime.text = dateFormat.format(diary.suitShowTime)

        binding.diaryTime.setTextColor(theme.dividerColor)
        binding.diaryContent.text = diary.smallContent

        binding.diaryContent.setTextColor(theme.dividerColor)

        val updateTimeFormat = dateFormat.format(diary.metaUpdateTime)
        // A missing format string leaves the update label empty instead of crashing the bind.
        binding.diaryUpdateTime.text = try {
            val stringResId = R.string.format_updated
            AppUtils.context.resources.getString(stringResId, updateTimeFormat)
        } catch (e: Resources.NotFoundException) {
            ""
        }

        binding.diaryUpdateTime.setTextColor(theme.dividerColorFaded)

        val isChecked = if (diary.uuid != null) {
            selectedUuids.contains(diary.uuid)
        } else {
            false
        }

        val checkbox = binding.selectCheckbox
        // The old listener is cleared first so that setting isChecked on a recycled row does not
        // fire the previous diary's listener.
        checkbox.setOnCheckedChangeListener(null)
        checkbox.isChecked = isChecked

        // These colors pair by index with states below: checked rows use the transition theme's
        // base color, unchecked rows use navColor.
        val colors = intArrayOf(
            (ThemeTransitionManager.instance.getCurrentTheme() as ThemeColors).getBaseColor(),
            theme.navColor
        )

        val states = arrayOf(
            intArrayOf(android.R.attr.state_checked),
            intArrayOf(-android.R.attr.state_checked)
        )

        checkbox.buttonTintList = ColorStateList(states, colors)

        // A new listener is made on each bind, so it always refers to the diary now shown in this
        // row.
        val toggleListener = ToggleListener(diary, 4, this)
        checkbox.setOnCheckedChangeListener(toggleListener)

        val actionClickListener = ActionClickListener(5, binding)
        binding.root.setOnClickListener(actionClickListener)
    }

    override fun getItemCount(): Int {
        return diaries.size
    }
}
