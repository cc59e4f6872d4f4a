/*
 * Pages weather choices: each pager position takes one inner list from items and shows it in that
 * page's four-column grid through a new StickerAdapter.
 */
package weather

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.sticker2.StickerClickListener
import app.ui.holder.StickerAdapter
import com.lp.diary.time.lock.R

class WeatherPagerAdapter(
    val items: List<List<WeatherData>>,
    val selectedMap: Map<String, Boolean?>,
    val appendPlaceHolder: Boolean,
    val clickHandler: (WeatherData) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var view = LayoutInflater.from(parent.context)
            .inflate(R.layout.weather_item_grid_page, parent, false)
        return WeatherPageViewHolder(this, view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as WeatherPageViewHolder
        val pageItems: List<WeatherData> = items[position]

        // A new StickerAdapter is made on every bind, so rebinding a recycled page replaces its
        // grid adapter; submitList gets a fresh copy of the page list.
        val adapter: StickerAdapter = StickerAdapter()
        adapter.addBinder(StickerClickListener(2, vh.adapter))
        vh.recyclerView.setAdapter(adapter)
        adapter.submitList(pageItems.toList())
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
