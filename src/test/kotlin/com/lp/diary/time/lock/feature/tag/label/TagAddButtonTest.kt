/*
 * Opens the tag manager on an emptied tag table and taps the add button with the search field
 * untouched. It then checks both the latest toast and the table.
 */
package com.lp.diary.time.lock.feature.tag.label

import android.os.Looper
import android.view.View
import app.feature.AppBridge
import com.lp.diary.time.lock.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The tag manager's "+" beside the empty search field: a tag with an empty name is refused with the empty-name notice. */
@RunWith(RobolectricTestRunner::class)
class TagAddButtonTest {

    @Test
    fun plusWithNoNameTypedShowsTheEmptyNameNoticeAndStoresNothing() {
        val dao = AppBridge.getDatabase().entryDao()
        dao.getAll().forEach { dao.delete(it) }
        val a = Robolectric.buildActivity(TagLabMangerActivity::class.java).setup().get()
        val plus = a.findViewById<View>(R.id.add_a081d)
        assertEquals(View.VISIBLE, plus.visibility)
        plus.performClick()
        // The sleep and then the idle let whatever the click posts reach the main looper before
        // the toast is read.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(a.getString(R.string.string_13033f), ShadowToast.getTextOfLatestToast())
        // The table was emptied above, so any row here could only have come from the click.
        assertTrue(dao.getAll().isEmpty())
    }
}
