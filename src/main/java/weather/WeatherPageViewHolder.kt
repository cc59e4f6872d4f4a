/*
 * Holds one page of the weather pager, whose grid RecyclerView is laid out in four columns as soon
 * as the holder is built.
 */
package weather

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lp.diary.time.lock.R

class WeatherPageViewHolder(
    val adapter: WeatherPagerAdapter, view: View
) : RecyclerView.ViewHolder(view) {
    val recyclerView: RecyclerView = view.findViewById(R.id.rvWeatherGrid)

    init {
        recyclerView.layoutManager = object : GridLayoutManager(view.context, 4) {}
    }
}
