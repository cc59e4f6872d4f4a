/*
 * Inserts three custom moods and opens MoodManageActivity. It drives the list's own
 * ItemTouchHelper callback with two moves and a drop, then waits for the stored sortNum values to
 * follow the new order. The activity's moods list must show the same order.
 */
package com.lp.diary.time.lock.feature.mood

import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.diary.model.MoodInfo
import app.feature.AppBridge
import com.lp.diary.time.lock.ProcessState
import com.lp.diary.time.lock.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import com.lp.diary.time.lock.waitFor

/** The mood manager's drag: a mood dragged below two others keeps that place in the stored order. */
@RunWith(RobolectricTestRunner::class)
class MoodManageReorderTest {

    /**
     * Lays the list out tall so every row is attached, then maps each shown name to its holder. If
     * two rows share a name, the last one is kept.
     */
    private fun holders(list: RecyclerView): Map<String, RecyclerView.ViewHolder> {
        list.measure(0, 0); list.layout(0, 0, 1080, 20_000)
        return (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }
            .associateBy { it.itemView.findViewById<TextView>(R.id.name_text).text.toString() }
    }

    @Test
    fun aMoodDraggedBelowTwoOthersIsStoredInItsNewPlace() {
        // no custom moods of other tests (the rows are told apart by their names)
        ProcessState.onlyBuiltInMoods()
        val dao = AppBridge.getDatabase().moodDataAccess()
        // sortNum 900, 901 and 902, so these three are ordered Calm, Tired, Bored among
        // themselves.
        dao.insertMood(MoodInfo(null, "Calm", 900, 1_000L, "calm", 1, 2f, 1, "line_core_mood_1", "#FFAA00"))
        dao.insertMood(MoodInfo(null, "Tired", 901, 1_000L, "tired", 1, 1f, 1, "line_core_mood_2", "#0077CC"))
        dao.insertMood(MoodInfo(null, "Bored", 902, 1_000L, "bored", 1, 0f, 1, "line_core_mood_3", "#22AA22"))
        val activity = Robolectric.buildActivity(MoodManageActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(2131363380)
        waitFor({ "the three moods listed" }) { holders(list).keys.containsAll(listOf("Calm", "Tired", "Bored")) }

        // the drag the list's ItemTouchHelper runs: Calm moved one row at a time past Tired and Bored, then dropped
        val helper = (0 until list.itemDecorationCount).map { list.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
        // mCallback is a private field of ItemTouchHelper, read through reflection.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        val rows = holders(list)
        // Two onMove calls move Calm past one row each, as a drag does.
        callback.onMove(list, rows.getValue("Calm"), rows.getValue("Tired"))
        callback.onMove(list, rows.getValue("Calm"), rows.getValue("Bored"))
        // clearView ends the drag as a drop does, and the stored order is checked after it.
        callback.clearView(list, rows.getValue("Calm"))

        waitFor({ "the stored order, now " + listOf("tired", "bored", "calm").map { dao.findActiveMoodByUuid(it)?.sortNum } }) {
            val sort = listOf("tired", "bored", "calm").map { dao.findActiveMoodByUuid(it)!!.sortNum }
            // Both checks together need strictly rising numbers: 901, 902, 903 pass, while a
            // repeated value fails distinct().
            sort == sort.sorted() && sort.distinct().size == 3
        }
        // Only these three names are kept from the activity's moods.
        val shown = activity.moods.map { it.name }.filter { it in setOf("Calm", "Tired", "Bored") }
        assertEquals(listOf("Tired", "Bored", "Calm"), shown)
    }
}
