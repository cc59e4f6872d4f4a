package app.diaries.list

import androidx.recyclerview.widget.RecyclerView
import databinding.LayoutItemDiaryBinding

/** A row of [DiaryAdapter]: the diary card's views. */
class DiaryViewHolder(val binding: LayoutItemDiaryBinding) : RecyclerView.ViewHolder(binding.root)
