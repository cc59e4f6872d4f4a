/*
 * Inserts two custom moods and opens MoodManageActivity. It deletes one through its row's delete
 * button and the confirm dialog, then checks that the row leaves the list, that mood is no longer
 * active, and the other stays active. Rows are found by the name shown in R.id.name_text, so other
 * custom moods are first cleared to the built-in ones.
 */
package com.lp.diary.time.lock.feature.mood

import android.content.DialogInterface
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.diary.model.MoodInfo
import app.feature.AppBridge
import com.lp.diary.time.lock.ProcessState
import com.lp.diary.time.lock.R
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.lp.diary.time.lock.waitFor

@RunWith(RobolectricTestRunner::class)
class MoodManageActivityTest {

    /**
     * Names of the rows attached as children now, not of every item in the adapter.
     */
    private fun names(list: RecyclerView) =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.name_text).text.toString() }

    @Test
    fun aDeletedMoodLeavesTheListAndTheActiveMoods() {
        // no custom moods of other tests (the rows are told apart by their names)
        ProcessState.onlyBuiltInMoods()
        val dao = AppBridge.getDatabase().moodDataAccess()
        // two custom moods (type 1, not the locked built-in kind)
        val calm = UUID.randomUUID().toString()
        val tired = UUID.randomUUID().toString()
        dao.insertMood(MoodInfo(null, "Calm", -20, 1_000L, calm, 1, 2f, 1, "line_core_mood_1", "#FFAA00"))
        dao.insertMood(MoodInfo(null, "Tired", -10, 1_000L, tired, 1, 1f, 1, "line_core_mood_2", "#0077CC"))
        val activity = Robolectric.buildActivity(MoodManageActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView_a0634)
        // The failure message shows both the activity's moods and the names on screen.
        waitFor({ "the moods listed " + activity.moods.map { it.name } + names(list) }) { names(list).containsAll(listOf("Calm", "Tired")) }

        // the row's delete button, then the dialog's delete button
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.name_text).text.toString() == "Tired" }
        row.findViewById<android.view.View>(R.id.delete_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        waitFor({ "the list without Tired" }) { "Tired" !in names(list) }
        // The deleted mood no longer comes back as active, while the other keeps its name.
        assertNull(dao.findActiveMoodByUuid(tired))
        assertEquals("Calm", dao.findActiveMoodByUuid(calm)!!.name)
    }
}
