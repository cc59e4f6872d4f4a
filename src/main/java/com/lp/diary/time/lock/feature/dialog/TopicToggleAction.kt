package com.lp.diary.time.lock.feature.dialog

import android.widget.TextView
import com.google.android.material.card.MaterialCardView
import com.lp.diary.time.lock.feature.topic.TemplateTopicViewModel
import com.lp.diary.time.lock.feature.topic.TopicFragment
import com.lp.diary.time.lock.feature.topic.TopicItemInfo

/**
 * A tap on a topic row of the topic sheet (chart ActionDispatcher kind 24, mode 4): the topic goes
 * into the shared selection or out of it, and the row's card takes the matching style.
 */
class TopicToggleAction(
    val selection: TemplateTopicViewModel,
    val info: TopicItemInfo,
    val fragment: TopicFragment,
    val card: MaterialCardView,
    val title: TextView,
    val mode: Int,
) : (Any?) -> Any? {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(view: Any?): Any? {
        val items = selection.items as ArrayList<Any?>
        if (!items.remove(info)) {
            items.add(info)
        }
        TopicFragment.applyColors(card, title, items.contains(info))
        return Unit
    }
}
