/*
 * Feeds a looping photo strip. Once there is any marker the item count is effectively endless, and
 * each position wraps onto the marker list. Each bound item loads the marker's file or a
 * placeholder, and sends clicks to ActionDispatcher with the marker and this adapter. Cells are
 * sized from itemHeight and itemMargin when they are created.
 */
package com.lp.diary.time.lock.feature.summary

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.card.MaterialCardView
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.chart.ActionDispatcher
import app.util5.AppUtils

class PhotoAdapter(
  val context: Context,
  val photos: List<SummaryMarker>,
  val itemHeight: Int,
  val itemMargin: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
  override fun getItemCount(): Int {
    if (photos.isEmpty()) {
      return 0
    } else {
      // With photos present, positions never run out. An empty list shows nothing, which also
      // keeps the modulo in onBindViewHolder from dividing by zero.
      return Int.MAX_VALUE // 设置无限循环
    }
  }

  override fun onBindViewHolder(
    holder: RecyclerView.ViewHolder,
    position: Int
  ) {
    // onCreateViewHolder only ever returns PhotoViewHolder, so this cast holds.
    val holder = holder as com.lp.diary.time.lock.feature.summary.PhotoViewHolder
    // Wraps the position: with 3 photos, position 7 shows photos[1].
    val photoMarker = photos[position % photos.size]
    AppUtils.setDefaultDebouncedClick(
      holder.image,
      ActionDispatcher(
        photoMarker,
        15,
        this
      )
    )
    try {
      // Only PhotoFile markers have a file to load, and any other marker gets the placeholder
      // drawable.
      if (photoMarker is PhotoFile) {
        Glide.with(holder.itemView.context).load(photoMarker.file)
          .into(holder.image)
      } else {
        Glide.with(holder.itemView.context).load(R.drawable.bg_w_photo_floor)
          .into(holder.image)
      }
    } catch (e: Exception) {
    }
  }

  override fun onCreateViewHolder(
    parent: ViewGroup,
    viewType: Int
  ): RecyclerView.ViewHolder {
    val inflater = LayoutInflater.from(parent.context)
    val view = inflater.inflate(R.layout.item_summary_photo, parent, false)
    val cardView = view.findViewById<MaterialCardView>(R.id.card_view)

    val paint = Paint()
    paint.isAntiAlias = true
    paint.isDither = true
    paint.isFilterBitmap = true

    cardView.setLayerType(View.LAYER_TYPE_HARDWARE, paint)
    val params = cardView.layoutParams as? FrameLayout.LayoutParams
    view.setLayerType(View.LAYER_TYPE_HARDWARE, null)

    // The left margin is applied only when the card sits in a FrameLayout.
    if (params != null) {
      params.leftMargin = itemMargin
    }

    // Keeps a 67:50 card shape, so itemHeight 300 gives width 402.
    cardView.layoutParams.width = (itemHeight * 67f / 50f).toInt()
    cardView.layoutParams.height = itemHeight

    val layerDrawable =
      context.getDrawable(R.drawable.bg_wbg_summary_photo) as LayerDrawable

    val drawable = layerDrawable.findDrawableByLayerId(R.id.shap_background)

    (drawable as GradientDrawable).setStroke(
      AppUtils.dpToPx(2.5).toInt(),
      Color.WHITE
    )

    return PhotoViewHolder(view)
  }
}
