package app.mood2

import androidx.recyclerview.widget.RecyclerView
import app.databinding.ColorItemBinding

/** A row of [ColorAdapter]: the colour circle's views and the adapter that binds them. */
internal class ColorViewHolder(val adapter: ColorAdapter, val binding: ColorItemBinding) :
    RecyclerView.ViewHolder(binding.root)
