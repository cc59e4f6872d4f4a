/*
 * Holds the item's image view, found once at creation so each rebind reuses it.
 */
package com.lp.diary.time.lock.feature.summary

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.lp.diary.time.lock.R

class PhotoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
  val image: ImageView = itemView.findViewById(R.id.image)
}
