/*
 * Drives SyncBar and SyncErrorHelpActivity directly with hand-built SyncErrorBean lists, with no
 * server or sync pass. The bar test gives the same list under two error codes and reads back every
 * text the bar shows. The help test puts the list in the activity's shared errorList before
 * building the activity, then binds each RecyclerView row by scrolling to it. Because errorList
 * outlives a test, it is emptied after each one.
 */
package com.lp.diary.time.lock.feature.sync

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lp.diary.time.lock.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The rules the listed sync failures rest on: how the sync bar counts them, how the help screen lists them. */
@RunWith(RobolectricTestRunner::class)
class SyncErrorListRulesTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Collects TextView texts depth first, in child order; views that are neither a TextView nor a
     * ViewGroup add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * The local flag picks both the DiffType and the seventh argument. The reason and plan strings
     * carry the uuid, so a shown row can be matched to its bean.
     */
    private fun failure(uuid: String, showTime: Long, local: Boolean) = SyncErrorBean(
        uuid, showTime, IllegalStateException("body missing"),
        if (local) DiffType.ADDED_LOCATION else DiffType.UPDATED_CLOUD,
        "reason of $uuid", "plan of $uuid", local, null
    )

    @After
    fun noList() {
        // The field is set on the class itself, so without this reset the next help screen built
        // in this process would start from this test's list.
        SyncErrorHelpActivity.errorList = emptyList()
    }

    @Test
    fun theBarCountsListedFailuresOncePerEntryAndOtherCodesCountNothing() {
        val bar = SyncBar(app)
        // Three beans, but two share uuid "a" and showTime 1, so the count expected below is 2,
        // not 3.
        val twice = listOf(failure("a", 1L, true), failure("a", 1L, false), failure("b", 2L, false))
        bar.showError(-500, SyncErrorInfoListException(twice), Handler(Looper.getMainLooper()), null)
        assertTrue(texts(bar).contains(app.getString(R.string.sync_conflict_rows_modified_f, 2)))

        // The same list under -700 replaces the count with the folder-error text.
        bar.showError(-700, SyncErrorInfoListException(twice), Handler(Looper.getMainLooper()), null)
        assertTrue(texts(bar).contains(app.getString(R.string.vaultset_state_folder_error)))
        assertFalse(texts(bar).any { it == app.getString(R.string.sync_conflict_rows_modified_f, 2) })
    }

    @Test
    fun theHelpScreenListsTheNewestEntryFirstAndOffersDeleteOnlyForALocalFailure() {
        SyncErrorHelpActivity.errorList = listOf(failure("older-local", 1_000L, true), failure("newer-cloud", 2_000L, false))
        val help = Robolectric.buildActivity(SyncErrorHelpActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val list = help.binder.recyclerView
        // Only laid-out positions have a view holder. Scrolling and idling first keeps
        // findViewHolderForAdapterPosition from returning null, which the !! would turn into a
        // failure.
        fun row(at: Int): View {
            list.scrollToPosition(at)
            shadowOf(Looper.getMainLooper()).idle()
            return list.findViewHolderForAdapterPosition(at)!!.itemView
        }
        // Position 0 holds the bean with showTime 2_000 even though it was passed second.
        val first = row(0)
        assertEquals("newer-cloud", first.findViewById<TextView>(R.id.diaryId).text.toString())
        assertEquals(View.GONE, first.findViewById<View>(R.id.delete_local_diary).visibility)
        val second = row(1)
        assertEquals("older-local", second.findViewById<TextView>(R.id.diaryId).text.toString())
        assertEquals("reason of older-local", second.findViewById<TextView>(R.id.diaryErrorReason).text.toString())
        assertEquals(View.VISIBLE, second.findViewById<View>(R.id.delete_local_diary).visibility)
    }
}
