package app.mood2

import android.view.View
import app.diary.model.MoodInfo

/** A mood row's button: kind 0 (edit) hands the mood to the adapter's onEdit, any other kind to onDelete. */
internal class MoodClickListener(
    private val adapter: MoodAdapter,
    private val mood: MoodInfo,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        if (kind == 0) adapter.onEdit(mood) else adapter.onDelete(mood)
    }
}
