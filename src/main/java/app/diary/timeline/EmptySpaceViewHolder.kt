package app.diary.timeline

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Holder of the zero-height view that stands in for a month header in footer mode; it binds nothing. */
class EmptySpaceViewHolder(view: View) : RecyclerView.ViewHolder(view)
