package com.lp.diary.time.lock.feature.chart

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Click on a bar of the tag/mood count chart (TagMoodNumBar, bound by MoodItemBinder): shows the
 * item's name and count ("label, 3 <unit>") in a popup over the bar. A bar scrolled partly out of
 * the list is first scrolled into view.
 */
class ShowTagPopupAction(
    private val tagContainer: View,
    private val textId: TextView,
    private val img: ImageView,
    private val bar: TagMoodNumBar,
    private val list: RecyclerView,
    private val item: IdWithCount,
    private val label: String?,
    private val labelUnit: String,
) : (Any?) -> Any? {
    override fun invoke(view: Any?): Any? {
        val text = if (label.isNullOrEmpty()) labelUnit else "$label, $labelUnit"
        if (tagContainer.left < 0 || tagContainer.right > list.width) {
            list.smoothScrollBy(if (tagContainer.left < 0) tagContainer.left else tagContainer.right - list.width, 0)
            list.postDelayed({ bar.showItemPopup(tagContainer, text) }, 250L)
        } else {
            bar.showItemPopup(tagContainer, text)
        }
        return Unit
    }
}
