/*
 * Lists MoodInfo entries as theme-coloured cards, each with a face, an icon, a name and edit and
 * delete buttons. moodList is public and mutable: DragCallback reorders it in place and
 * MoodSaveAction reads it to collect the uuid order. Each button click hands the row's MoodInfo to
 * a MoodClickListener with code 0 for edit and 1 for delete.
 */
package app.mood2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.theme.ThemeManager
import app.diary.model.MoodInfo
import app.mood.MoodBitmapRenderer
import app.util5.AppUtils
import com.bumptech.glide.Glide
import com.lp.diary.time.lock.R

internal class MoodAdapter(
    val moodList: ArrayList<MoodInfo>,
    val onEdit: MoodItemAction,
    val onDelete: MoodItemAction
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int = moodList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h: MoodViewHolder = holder as MoodViewHolder
        val mood: MoodInfo = moodList.get(position)

        // The theme is read on every bind, so rows bound after a theme change pick up its colours.
        val backgroundColor: Int = ThemeManager.getCurrentTheme().dayTextColor
        h.card.setCardBackgroundColor(backgroundColor)

        val iconColor: Int = ThemeManager.getCurrentTheme().dividerColor

        h.nameText.setTextColor(iconColor)
        h.nameText.setText(mood.getDisplayName(null))

        // 填充心情脸部
        MoodBitmapRenderer.bindFace(
            h.faceImage,
            mood.toDisplayItem().getColorInt(),
            "file:///android_asset/mood/line/line_mood_fill_face.png"
        )

        // Glide shows ic_mood_skeleton until this asset path loads, with animation turned off.
        val uri = mood.toDisplayItem().getCoreAssetPath(true)

        // 加载图标
        Glide.with(h.itemView.getContext()).load(uri).dontAnimate().placeholder(R.drawable.ic_mood_skeleton).into(h.icon)

        // 编辑按钮
        val iconTint: Int = ThemeManager.getCurrentTheme().outlineColor
        AppUtils.setImageTint(h.editButton, iconTint)

        // 删除按钮
        val delIconTint: Int = ThemeManager.getCurrentTheme().outlineColor
        AppUtils.setImageTint(h.deleteButton, delIconTint)
        // The listeners hold the MoodInfo rather than the position, so clicks still reach the
        // right mood after a drag has reordered the list.
        h.editButton.setOnClickListener(MoodClickListener(this, mood, 0))
        h.deleteButton.setOnClickListener(MoodClickListener(this, mood, 1))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View =
            LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mood, parent, false)
        return MoodViewHolder(view)
    }
}
