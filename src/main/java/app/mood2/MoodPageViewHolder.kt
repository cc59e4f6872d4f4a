/*
 * Holds one page of the mood pager. On creation it finds the inner RecyclerView and gives it a
 * four-column grid, and it keeps the owning adapter so item binders can reach its selection state.
 */
package app.mood2

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lp.diary.time.lock.R
import androidx.recyclerview.widget.GridLayoutManager

class MoodPageViewHolder(binding: MoodPagerAdapter, itemView: View) :
    RecyclerView.ViewHolder(itemView) {
    val binding: MoodPagerAdapter = binding
    val recyclerView: RecyclerView

    init {
        recyclerView = itemView.findViewById<View>(R.id.innerRecycler) as RecyclerView
        val layoutManager: RecyclerView.LayoutManager =
            GridLayoutManager(itemView.getContext(), 4)
        recyclerView.setLayoutManager(layoutManager)
    }
}
