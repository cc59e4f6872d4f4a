package app.mood2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.mood.MoodData
import app.ui.holder.StickerAdapter
import com.lp.diary.time.lock.R

/**
 * Pages of moods. Each page shows its moods in a grid; moods whose uuid is a key of
 * [moodSelectedMap] are shown as selected.
 */
class MoodPagerAdapter(
    moodLists: ArrayList<List<MoodData>>,
    moodSelectedMap: Map<String, MoodData>,
    moodSource: (MoodData) -> Unit,
    onItemBound: ((View, Boolean) -> Unit)?
) : RecyclerView.Adapter<MoodPageViewHolder>() {
    val moodLists: ArrayList<List<MoodData>> = moodLists

    /** Selected moods keyed by UUID. */
    val moodSelectedMap: Map<String, MoodData> = moodSelectedMap

    val moodSource: (MoodData) -> Unit = moodSource
    val layoutResId: Int = R.layout.item_mood_page

    /** When set, styles a bound item instead of the default card colours. */
    val onItemBound: ((View, Boolean) -> Unit)? = onItemBound

    override fun getItemCount(): Int {
        return this.moodLists.size
    }

    /**
     * A new StickerAdapter and binder are built on every bind, so a recycled page carries no items
     * from its previous position. The binder gets this adapter as source and the page holder as
     * extra.
     */
    override fun onBindViewHolder(holder: MoodPageViewHolder, position: Int) {
        val moodList = this.moodLists.get(position)
        val adapter = StickerAdapter()
        val factory = MoodItemBinder(holder.binding, 0, holder)
        adapter.addBinder(factory)
        val recyclerView = holder.recyclerView
        recyclerView.setAdapter(adapter)
        // Submits a copy of the page's list.
        adapter.submitList(moodList.toMutableList())
    }

    /**
     * viewType is ignored; every page uses the same grid layout, while grid items use layoutResId.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MoodPageViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_mood_page_grid, parent, false)
        return MoodPageViewHolder(this, view)
    }
}
