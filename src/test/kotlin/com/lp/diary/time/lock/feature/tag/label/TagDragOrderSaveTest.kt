/*
 * Seeds three tags, opens the tag manager and drives the list's own ItemTouchHelper callback by
 * hand, as a drag would. It then waits until the database order changes and reopens the screen to
 * see that order read back. The view holders are looked up again after each move because a move
 * shifts which row sits at which position.
 */
package com.lp.diary.time.lock.feature.tag.label

import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.diary.model.TagLab
import app.feature.AppBridge
import app.tag.TagListItem
import com.lp.diary.time.lock.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import com.lp.diary.time.lock.waitFor

/** The tag manager's drag: the order a drag leaves is stored, and the list keeps it when reloaded. */
@RunWith(RobolectricTestRunner::class)
class TagDragOrderSaveTest {

    private fun shown(a: TagLabMangerActivity) = a.binder.tagList.tagListAdapter.items.filterIsInstance<TagListItem>().map { it.name }

    private fun holders(list: RecyclerView): Map<String, RecyclerView.ViewHolder> {
        // Robolectric does no layout on its own. Measuring and laying out at 1080 by 4000 creates
        // child views for all three rows, so their holders can be read.
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }
            .associateBy { it.itemView.findViewById<TextView>(R.id.nameText_a071e).text.toString() }
    }

    @Test
    fun aTagDraggedToTheBottomIsStoredThere() {
        val dao = AppBridge.getDatabase().entryDao()
        dao.getAll().forEach { dao.delete(it) }
        // sortNum 2, 1, 0 makes the starting list A, B, C, highest sortNum first.
        dao.insert(TagLab(null, "A", 2, 1_000L, "tag-a", 1))
        dao.insert(TagLab(null, "B", 1, 1_000L, "tag-b", 1))
        dao.insert(TagLab(null, "C", 0, 1_000L, "tag-c", 1))
        val a = Robolectric.buildActivity(TagLabMangerActivity::class.java).setup().get()
        val list = a.findViewById<RecyclerView>(R.id.list_a071d)
        waitFor({ "three listed, shown " + shown(a) }) { shown(a) == listOf("A", "B", "C") }

        // the drag the list's ItemTouchHelper runs: A moved past B and C, then dropped
        val helper = (0 until list.itemDecorationCount).map { list.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
        // The callback is a private field of ItemTouchHelper and is read here by reflection.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        val rows = holders(list)
        callback.onMove(list, rows.getValue("A"), rows.getValue("B"))
        // Holders are taken fresh because the first move changed which row sits where.
        callback.onMove(list, holders(list).getValue("A"), holders(list).getValue("C"))
        // clearView ends the drag; the stored order is only checked after it.
        callback.clearView(list, holders(list).getValue("A"))

        waitFor({ "the stored order, now " + dao.getAll().map { it.name to it.sortNum } }) {
            // Sorting by sortNum descending matches the list's order, so B, C, A here is the order
            // the drag left.
            dao.getAll().sortedByDescending { it.sortNum }.map { it.name } == listOf("B", "C", "A")
        }
        val again = Robolectric.buildActivity(TagLabMangerActivity::class.java).setup().get()
        waitFor({ "the reopened list, shown " + shown(again) }) { shown(again).size == 3 }
        assertEquals(listOf("B", "C", "A"), shown(again))
    }
}
