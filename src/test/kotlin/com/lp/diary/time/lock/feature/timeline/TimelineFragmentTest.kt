/*
 * Drives HomeActivity's timeline tab through the HomeDiaries helpers, reading the paging adapter
 * directly to see which entries are listed. timeline() waits until the fragment has a view, and
 * listed() is called again inside each idleUntil poll because pages load asynchronously. The tests
 * cover the newest-first order and a keyword applied through the filter sheet, the empty state,
 * and opening the preview from a card redrawn after a favourite toggle.
 */
package com.lp.diary.time.lock.feature.timeline

import android.view.View
import app.diary.timeline.DiaryItem
import app.notebook.filter.TimeLineFilterSheet
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.home.HomeDiaries
import com.lp.diary.time.lock.feature.home.HomeDiaries.idleUntil
import com.lp.diary.time.lock.feature.editor.preview.DiaryPreviewActivity
import com.lp.diary.time.lock.feature.review.ToggleFavoriteLambda
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The timeline tab of HomeActivity: the saved entries newest first, a keyword filter, the empty state. */
@RunWith(RobolectricTestRunner::class)
class TimelineFragmentTest {

    /** The home screen is closed: a live one observes the process-wide diary state in later tests. */
    @After
    fun closeHome() = HomeDiaries.closeHomes()

    /**
     * Waits for the tab's view, then returns the TimelineFragment. single() throws if there is
     * none or more than one.
     */
    private fun timeline(home: com.lp.diary.time.lock.feature.home.HomeActivity): TimelineFragment {
        idleUntil({ "the timeline tab" }) { home.supportFragmentManager.fragments.any { it is TimelineFragment && it.view != null } }
        return home.supportFragmentManager.fragments.filterIsInstance<TimelineFragment>().single()
    }

    private fun listed(fragment: TimelineFragment): List<String> {
        val adapter = fragment.adapter!!
        // peek reads the loaded items without asking the adapter to load more. mapNotNull skips
        // unloaded slots and any item that is not a DiaryItem.
        return (0 until adapter.itemCount).mapNotNull { (adapter.peek(it) as? DiaryItem)?.diary?.uuid }
    }

    @Test
    fun savedEntriesAreListedNewestFirstAndAKeywordNarrowsThem() {
        // Stores RAIN, READ and RUN before the home screen opens, so the first page already holds
        // them.
        HomeDiaries.saveThree()
        val fragment = timeline(HomeDiaries.startHome())
        // Waits for all three entries before checking their order. The message lambda shows what
        // was listed if the wait times out.
        idleUntil({ "three entries, listed " + listed(fragment) }) { listed(fragment).size == 3 }
        // RAIN, READ, RUN is the newest-first order of the three stored entries.
        assertEquals(listOf(HomeDiaries.RAIN, HomeDiaries.READ, HomeDiaries.RUN), listed(fragment))

        // The top bar's filter button opens the filter sheet; a keyword, then its confirm button.
        fragment.binding!!.topBar.mViewBinding!!.backButton.performClick()
        // The sheet is added to the parent fragment manager under this tag, possibly after the
        // click returns, so the test waits for it.
        idleUntil({ "the filter sheet" }) { fragment.parentFragmentManager.findFragmentByTag("TimeLineFilterDialogFragment") != null }
        val sheet = fragment.parentFragmentManager.findFragmentByTag("TimeLineFilterDialogFragment") as TimeLineFilterSheet
        val filter = sheet.binding!!.filterView.mViewBinding!!
        filter.inputEdit.setText("evening")
        // The click is made only once the confirm button reports enabled after the keyword is
        // typed.
        idleUntil({ "the confirm button enabled" }) { filter.menuButton.isEnabled }
        filter.menuButton.performClick()
        // Waits for exact equality with the one entry, not just a smaller count. This shows the
        // filter replaced the list.
        idleUntil({ "only the evening entry, listed " + listed(fragment) }) { listed(fragment) == listOf(HomeDiaries.READ) }
    }

    @Test
    fun anEmptyDiaryShowsTheEmptyState() {
        // Starts the app without saving any entries.
        HomeDiaries.startApp()
        val fragment = timeline(HomeDiaries.startHome())
        val empty = fragment.binding!!.emptyView
        // Waits until the empty view is visible and has text. Visibility alone may come before the
        // text is set.
        idleUntil({ "the empty text, shown: '" + empty.text + "', listed " + listed(fragment) }) { empty.visibility == View.VISIBLE && empty.text.isNotEmpty() }
        assertEquals(0, fragment.adapter!!.itemCount)
        val lines = listOf(R.string.home_empty_des_1, R.string.home_empty_des_2, R.string.home_empty_des_3).map { fragment.getString(it) }
        // The shown text only has to be the start of one of the three empty-state lines. The
        // assertion message is the shown text.
        assertTrue(empty.text.toString(), lines.any { it.startsWith(empty.text.toString()) })
    }

    @Test
    fun aCardRedrawnForItsFavoriteOpensThePreviewOfItsEntry() {
        HomeDiaries.saveThree()
        val home = HomeDiaries.startHome()
        val fragment = timeline(home)
        idleUntil({ "three entries, listed " + listed(fragment) }) { listed(fragment).size == 3 }

        // the preview's favorite button toggles the entry; its card is redrawn in place (a favorite payload)
        runBlocking { ToggleFavoriteLambda(HomeDiaries.RAIN)() }
        // Recomputed on each call because a refresh can move the entry. first() throws if RAIN is
        // not among the loaded items.
        val position = { (0 until fragment.adapter!!.itemCount).first { (fragment.adapter!!.peek(it) as? DiaryItem)?.diary?.uuid == HomeDiaries.RAIN } }
        // Waits until the adapter's copy of RAIN carries a nonzero favoriteTime, which means the
        // change has reached the list.
        idleUntil({ "the favorite on the card" }) { (fragment.adapter!!.peek(position()) as DiaryItem).diary.favoriteTime != 0L }
        val card = { fragment.binding!!.recyclerView.findViewHolderForAdapterPosition(position())?.itemView }
        // The view holder exists only once the redrawn item is laid out, so the test waits for it
        // before clicking.
        idleUntil({ "the card" }) { card() != null }

        card()!!.performClick()
        // The preview is only recorded as started, not launched.
        val started = shadowOf(home).nextStartedActivity
        assertEquals(DiaryPreviewActivity::class.java.name, started.component!!.className)
        // The preview gets the entry's database id under note_id. The -1 default would show up if
        // the extra were missing.
        assertEquals((fragment.adapter!!.peek(position()) as DiaryItem).diary.id, started.getIntExtra("note_id", -1))
    }
}
