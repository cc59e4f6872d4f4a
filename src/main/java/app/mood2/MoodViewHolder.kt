package app.mood2

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.lp.diary.time.lock.R

/**
 * Looks up the item_mood row's child views once per holder so MoodAdapter can bind them without
 * repeated lookups; the properties are non-null, so a missing id throws as soon as the holder is
 * built.
 */
class MoodViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val icon: ImageView = view.findViewById(R.id.icon)
    val faceImage: ImageView = view.findViewById(R.id.face_image)
    val nameText: TextView = view.findViewById(R.id.name_text)
    val editButton: ImageView = view.findViewById(R.id.edit_button)
    val deleteButton: ImageView = view.findViewById(R.id.delete_button)
    val card: MaterialCardView = view.findViewById(R.id.card)
}
