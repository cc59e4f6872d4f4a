/*
 * Seeds three tags, taps two rows of the picker and reads each row's checkbox. It then saves the
 * activity's instance state and rebuilds a picker from it. The saved Bundle is the only link
 * between the two activities, so the last check shows the picked ids survive a recreation.
 */
package com.lp.diary.time.lock.feature.tag.label

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.diary.model.TagLab
import app.feature.AppBridge
import com.google.android.material.checkbox.MaterialCheckBox
import com.lp.diary.time.lock.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.lp.diary.time.lock.waitFor

/** The tag picker: tapping two tag rows checks them, and the picker hands them on under selected_ids. */
@RunWith(RobolectricTestRunner::class)
class TagLabPickerActivityTest {

    /**
     * Keyed by shown name, so two rows with the same name would leave only one entry.
     */
    private fun rows(a: TagLabPickerActivity): Map<String, View> {
        val list = a.findViewById<RecyclerView>(R.id.list_a071d)
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .associateBy { it.findViewById<TextView>(R.id.nameText_a071e).text.toString() }
    }

    @Test
    fun twoPickedTagsAreCheckedAndCarriedUnderSelectedIds() {
        val dao = AppBridge.getDatabase().entryDao()
        dao.getAll().forEach { dao.delete(it) }
        dao.insert(TagLab(null, "Work", 0, 1_000L, "tag-work", 1))
        dao.insert(TagLab(null, "Travel", 1, 1_000L, "tag-travel", 1))
        dao.insert(TagLab(null, "Family", 2, 1_000L, "tag-family", 1))
        val controller = Robolectric.buildActivity(TagLabPickerActivity::class.java).setup()
        val a = controller.get()
        waitFor({ "three rows, shown " + rows(a).keys }) { rows(a).size == 3 }

        rows(a).getValue("Work").performClick()
        rows(a).getValue("Family").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // submitCard is the row's MaterialCheckBox; only rows whose box is checked remain.
        val checked = rows(a).filterValues { it.findViewById<MaterialCheckBox>(R.id.submitCard).isChecked }.keys
        assertEquals(setOf("Work", "Family"), checked)

        val state = Bundle()
        controller.saveInstanceState(state)
        // The expected list follows the tapping order, Work before Family.
        assertEquals(listOf("tag-work", "tag-family"), state.getStringArrayList("selected_ids"))

        // a picker rebuilt from that state shows the same two tags checked
        val again = Robolectric.buildActivity(TagLabPickerActivity::class.java).setup(state).get()
        waitFor({ "three rows again" }) { rows(again).size == 3 }
        assertEquals(setOf("Work", "Family"), rows(again).filterValues { it.findViewById<MaterialCheckBox>(R.id.submitCard).isChecked }.keys)
    }
}
