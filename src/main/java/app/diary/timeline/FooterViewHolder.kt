package app.diary.timeline

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Holder of the zero-height footer that replaces the tags card in footer mode; it binds nothing. */
class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view)
