/*
 * Holds one photo card's views for PhotoWallAdapter, plus the entry-animation state that binding
 * sets and attaching to the window consumes.
 */
package app.diary.dispatch

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.lp.diary.time.lock.R

class PhotoViewHolder(
    val adapter: PhotoWallAdapter,
    view: View
) : RecyclerView.ViewHolder(view) {

    val card: CardView = view.findViewById(R.id.card_view)
    val photo: ImageView = view.findViewById(R.id.photo_image_view)
    val dateText: TextView = view.findViewById(R.id.photo_date_text)
    val badge: ImageView = view.findViewById(R.id.badge_image)

    /**
     * A non-null key means the card is hidden awaiting its slide-in; the delay is the adapter's
     * animation count at bind time, and -1 before any bind.
     */
    var pendingKey: String? = null
    var pendingDelay: Int = -1
}
