package app.mood2

import androidx.recyclerview.widget.RecyclerView
import app.viewbinding.IconItemBinding

/** A cell of [IconAdapter]: the icon card's views and the adapter that binds them. */
internal class IconViewHolder(val adapter: IconAdapter, val binding: IconItemBinding) :
    RecyclerView.ViewHolder(binding.root)
