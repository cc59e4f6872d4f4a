/*
 * Lists the fragment's emojiOptions as selectable cards, reading each option's emoji, its title
 * resource and the selected positions from the fragment on every bind. PlanViewHolder reads
 * setTextScale from this adapter to size its text. Clicks go to an ActionClickListener built with
 * the fragment and this adapter, and touches go to a TouchFeedbackListener of type 0.
 * applySelectionStyle redraws a card from scratch for either state.
 */
package app.onboarding

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.theme.ActionClickListener

class PlanAdapter(val fragment: OnboardingFragment, val setTextScale: Float) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(2131558598, parent, false)
        return PlanViewHolder(this, view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder2 = holder as PlanViewHolder
        // selectedItems is checked by position, so selection follows the index, not the option
        // itself.
        val opt = fragment.emojiOptions[position]
        holder2.titleView.text = opt.emoji
        holder2.subtitleView.text = fragment.getString(opt.titleRes)
        applySelectionStyle(holder2, fragment.selectedItems.contains(position))
        // New listeners are made on every bind, so a recycled holder never keeps those of an
        // earlier position.
        val action = ActionClickListener(1, holder2, fragment, this)
        holder2.root.setOnClickListener(action)
        holder2.root.setOnTouchListener(TouchFeedbackListener(0, holder2))
    }

    override fun getItemCount(): Int {
        return fragment.emojiOptions.size
    }

    fun applySelectionStyle(holder: PlanViewHolder, selected: Boolean) {
        val fragment = this.fragment
        val accent = fragment.requireContext().getColor(2131100644)
        // A fresh drawable on each call, so nothing carries over between the selected and
        // unselected looks.
        val bg = GradientDrawable()
        bg.cornerRadius = fragment.resources.getDimension(2131166145)
        if (selected) {
            // The selected fill is the accent at alpha 30 of 255, about 12% opacity.
            bg.setColor(Color.argb(30, Color.red(accent), Color.green(accent), Color.blue(accent)))
            // density * 1 is truncated to whole pixels: density 2.75 gives a 2px border, and 0.75
            // gives 0, so no border is drawn.
            bg.setStroke((fragment.requireContext().resources.displayMetrics.density * 1).toInt(), accent)
            holder.subtitleView.setTextColor(accent)
        } else {
            bg.setColor(fragment.requireContext().getColor(2131100655))
            val border = fragment.requireContext().getColor(2131100656)
            bg.setStroke((fragment.requireContext().resources.displayMetrics.density * 1).toInt(), border)
            holder.subtitleView.setTextColor(fragment.requireContext().getColor(2131100658))
        }
        holder.cardView.background = bg
    }
}
