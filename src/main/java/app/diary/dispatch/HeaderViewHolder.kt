/*
 * Holds a date-header row for PhotoWallAdapter: a back-reference to the adapter and the TextView
 * that binding fills with the day.
 */
package app.diary.dispatch

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lp.diary.time.lock.R

class HeaderViewHolder(
    val adapter: PhotoWallAdapter,
    view: View
) : RecyclerView.ViewHolder(view) {

    val dateText: TextView = view.findViewById(R.id.header_text)
}
