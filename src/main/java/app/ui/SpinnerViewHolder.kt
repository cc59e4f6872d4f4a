package app.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.media.MediaSource

/** A row of SpinnerAdapter; binding holds the row's root and text views. */
class SpinnerViewHolder(val binding: MediaSource) : RecyclerView.ViewHolder(binding.rootView as View)
