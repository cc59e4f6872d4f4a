/*
 * Seeds two tags, opens the tag picker with one tag id passed under TAG_KEY, taps the other tag's
 * row and presses the sure button. It then checks that the picker finishes with RESULT_OK and
 * returns both ids in order under selected_ids. rows() is called again on each poll and for the
 * tap, so every lookup sees the list's current children.
 */
package com.lp.diary.time.lock.feature.tag.label

import com.lp.diary.time.lock.waitFor
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.diary.model.TagLab
import app.feature.AppBridge
import com.lp.diary.time.lock.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The tag picker's sure button: the entry's tags (TAG_KEY) plus one more tapped come back under selected_ids. */
@RunWith(RobolectricTestRunner::class)
class TagPickerResultTest {

    /**
     * Maps each visible row of the picker list to its view, keyed by the row's name text. Because
     * associateBy keeps the last row for a key, rows that share a name count as one.
     */
    private fun rows(a: TagLabPickerActivity): Map<String, View> {
        val list = a.findViewById<RecyclerView>(R.id.list_a071d)
        // Measures the list and lays it out on a 1080 by 4000 area so the RecyclerView attaches
        // child views for its rows. Without this pass childCount can stay 0 and the map comes back
        // empty.
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .associateBy { it.findViewById<TextView>(R.id.nameText_a071e).text.toString() }
    }

    @Test
    fun sureHandsBackTheCheckedTagIds() {
        val dao = AppBridge.getDatabase().entryDao()
        // Empties the tag table so that only the two tags below exist. The wait for exactly two
        // rows depends on this.
        dao.getAll().forEach { dao.delete(it) }
        dao.insert(TagLab(null, "Work", 0, 1_000L, "tag-work", 1))
        dao.insert(TagLab(null, "Travel", 1, 1_000L, "tag-travel", 1))
        // "tag-work" arrives already selected, so only "Travel" needs a tap.
        val intent = Intent().putExtra("TAG_KEY", "tag-work")
        val a = Robolectric.buildActivity(TagLabPickerActivity::class.java, intent).setup().get()
        // The rows appear once the tags have loaded, so this polls instead of reading the list
        // right away.
        waitFor("two rows") { rows(a).size == 2 }
        rows(a).getValue("Travel").performClick()
        // Runs the work the click posted to the main looper, so the selection is in place before
        // the sure button is pressed.
        shadowOf(Looper.getMainLooper()).idle()

        a.findViewById<View>(R.id.sure_button).performClick()
        assertTrue(a.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        // The expected order puts the id passed in first and the tapped id after it.
        assertEquals(listOf("tag-work", "tag-travel"), shadowOf(a).resultIntent.getStringArrayListExtra("selected_ids"))
    }
}
