/*
 * Robolectric tests of RecycleBinActivity over the app's diary table. In these tests, status 2
 * marks an entry in the bin and status 1 marks one that has been restored. openBin stores two
 * binned entries under fresh uuids and waits until both are listed. The first two tests cover
 * restoring one ticked row and rebinding a row while another is ticked. The third deletes an entry
 * from its timeline card on HomeActivity, finds it in a new bin screen with today's date, and
 * restores it. After each test, HomeDiaries.closeHomes closes any home screen.
 */
package com.lp.diary.time.lock.feature.trash

import com.lp.diary.time.lock.waitFor
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.lp.diary.time.lock.feature.home.HomeDiaries
import com.lp.diary.time.lock.feature.home.HomeDiaries.idleUntil
import com.lp.diary.time.lock.feature.review.DiaryReviewCardFooterView
import com.lp.diary.time.lock.feature.timeline.TimelineFragment
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowDialog
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import app.diaries.list.DiaryAdapter
import app.feature.AppBridge
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.database.table.Diary
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RecycleBinActivityTest {

    /**
     * All timestamps are fixed at 1_000_000L, textNum follows the text length, and status 2 puts
     * the entry straight into the bin.
     */
    private fun deleted(uuid: String, text: String) = Diary(
        uuid = uuid, title = "", smallContent = text, richContent = "<p>$text</p>", createTime = 1_000_000L,
        lastUpdateTime = 1_000_000L, showTime = 1_000_000L, globalTextSize = 16, globalTextColor = "#000000",
        globalLineSpaceScale = 1.2f, globalTextSpaceScale = 1.0f, globalAlignGravity = 0, labIds = "",
        weatherIds = "", moodIds = "", noteBookIds = "", bgId = "", textNum = text.length, status = 2
    )

    /**
     * Only the rows attached to the list are read, so an entry scrolled out of view is not
     * counted.
     */
    private fun rows(list: androidx.recyclerview.widget.RecyclerView) =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.diary_content).text.toString() }

    /**
     * single() throws unless exactly one row has this uuid.
     */
    private fun status(uuid: String) = AppBridge.getDatabase().diaryDao().getByUuid(uuid).single().status

    /** Opens the bin holding "Sunny walk" and "Rain all day", deleted, once both are listed. */
    private fun openBin(sunnyWalk: String, rainAllDay: String): RecycleBinActivity {
        val dao = AppBridge.getDatabase().diaryDao()
        dao.insertDiary(deleted(sunnyWalk, "Sunny walk"))
        dao.insertDiary(deleted(rainAllDay, "Rain all day"))
        val activity = Robolectric.buildActivity(RecycleBinActivity::class.java).setup().get()
        // containsAll is used so the wait also holds when other rows are listed next to these two.
        waitFor("both entries listed") { rows(activity.binder.recyclerView).containsAll(listOf("Sunny walk", "Rain all day")) }
        return activity
    }

    @Test
    fun aDeletedEntryIsRestoredAndTheOtherStaysInTheBin() {
        // keep is given to "Sunny walk", the entry that gets restored. bin is given to "Rain all
        // day", which must stay in the bin.
        val keep = UUID.randomUUID().toString()
        val bin = UUID.randomUUID().toString()
        val activity = openBin(keep, bin)
        val list = activity.binder.recyclerView

        // tick the "Sunny walk" row, then tap restore (the first card)
        val row: View = (0 until list.childCount).map { list.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.diary_content).text.toString() == "Sunny walk" }
        row.findViewById<CheckBox>(R.id.select_checkbox).performClick()
        activity.binder.firstCard.performClick()

        // The wait also requires isProcessing to be false, so the other entry's status is not read
        // while the restore is still running.
        waitFor("the restore") { status(keep) == 1 && !activity.isProcessing }
        assertEquals(2, status(bin))
        // The wait passes only once the list has dropped the restored row and still shows the
        // other one.
        waitFor("the list to refresh") { rows(list).contains("Rain all day") && !rows(list).contains("Sunny walk") }
    }

    @Test
    fun aRowBoundToAnotherEntryLeavesTheSelectionAsItWas() {
        val unticked = UUID.randomUUID().toString()
        val ticked = UUID.randomUUID().toString()
        val list = openBin(unticked, ticked).binder.recyclerView

        // "Rain all day" is ticked, then the row of the unticked entry is reused to show it
        val adapter = list.adapter as DiaryAdapter
        // The entry is ticked by adding its uuid straight to the adapter's set, without a click.
        adapter.selectedUuids.add(ticked)
        // This is the view holder currently showing the unticked entry. The !! fails if that row
        // is not attached.
        val row = list.findViewHolderForAdapterPosition(adapter.diaries.indexOfFirst { it.uuid == unticked })!!
        // Binding that holder at the ticked entry's position reuses a row whose checkbox state
        // belonged to the unticked entry.
        adapter.onBindViewHolder(row, adapter.diaries.indexOfFirst { it.uuid == ticked })
        // The set must still be exactly the ticked uuid: rebinding neither drops it nor adds the
        // unticked one.
        assertEquals(setOf(ticked), adapter.selectedUuids)
    }

    /** The home screen is closed: a live one observes the process-wide diary state in later tests. */
    @After
    fun closeHome() = HomeDiaries.closeHomes()

    @Test
    fun anEntryDeletedFromItsTimelineCardIsBinnedWithItsDeleteTimeAndRestored() {
        // HomeDiaries.saveThree stores the entries this test uses, among them HomeDiaries.RAIN,
        // whose card is deleted here.
        HomeDiaries.saveThree()
        val home = HomeDiaries.startHome()
        // The wait ends once a TimelineFragment exists and its view has been created, because the
        // cards are read from that view.
        idleUntil({ "the timeline tab" }) { home.supportFragmentManager.fragments.any { it is TimelineFragment && it.view != null } }
        val timeline = home.supportFragmentManager.fragments.filterIsInstance<TimelineFragment>().single()
        val cards = timeline.binding!!.recyclerView
        // This finds the attached card whose footer is bound to the given uuid. It returns null
        // when no such card is attached.
        fun footer(uuid: String) = (0 until cards.childCount).mapNotNull { cards.getChildAt(it).findViewById<DiaryReviewCardFooterView>(R.id.review_footer) }
            .firstOrNull { it.diary?.uuid == uuid }
        idleUntil({ "the card of the rainy entry" }) { footer(HomeDiaries.RAIN) != null }

        // the card's Delete (the action bar's last button), confirmed in its prompt
        val bar = footer(HomeDiaries.RAIN)!!.actionBar
        // The action bar must be visible before its button is clicked.
        assertEquals(View.VISIBLE, bar.visibility)
        bar.getChildAt(bar.childCount - 1).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Both conditions must hold: the database row is binned and the card has left the
        // timeline.
        idleUntil({ "the entry off the timeline" }) { status(HomeDiaries.RAIN) == 2 && footer(HomeDiaries.RAIN) == null }

        val screen = Robolectric.buildActivity(RecycleBinActivity::class.java).setup()
        val list = screen.get().binder.recyclerView
        // The list must equal this one-row list exactly.
        waitFor("the entry in the bin") { rows(list) == listOf("Rain and coffee") }
        // its row tells when it was deleted
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        assertTrue(list.getChildAt(0).findViewById<TextView>(R.id.diary_update_time).text.contains(today))
        list.getChildAt(0).findViewById<CheckBox>(R.id.select_checkbox).performClick()
        screen.get().binder.firstCard.performClick()
        // The restore is complete only when the status is back to 1 and the bin list is empty.
        waitFor("the restore") { status(HomeDiaries.RAIN) == 1 && rows(list).isEmpty() }
        // The bin screen is closed here, so it does not stay live after the test.
        screen.pause().stop().destroy()
    }
}
