/*
 * Checks that the page style chosen on DiaryPageStyleActivity is stored in DiaryPageStyleSettings
 * and read by a newly opened editor. editorFieldsCompact builds a fresh editor each time and
 * destroys it afterwards. The test therefore reads the editor's compact flag once before choosing
 * COMPACT and once after, from two separate editors. find walks a view tree depth first, testing a
 * view before its children, and returns the first view of the given type that passes match, or
 * null.
 */
package com.lp.diary.time.lock.feature.editor.style

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.editor.DiaryEditorActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DiaryPageStyleActivityTest {

    private fun <T : View> find(view: View, type: Class<T>, match: (T) -> Boolean = { true }): T? = when {
        type.isInstance(view) && match(type.cast(view)) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), type, match) }
        else -> null
    }

    /** Opens the editor for a new entry, waits until its content is loaded, reads its field bar and leaves. */
    private fun editorFieldsCompact(): Boolean {
        val controller = Robolectric.buildActivity(DiaryEditorActivity::class.java).setup()
        val editor = controller.get()
        // A 40 s wall-clock cap; each pass runs the main looper's queued work and sleeps 20 ms so
        // background loading can post its result.
        val deadline = System.currentTimeMillis() + 40_000
        while (!editor.saveController.isContentLoaded) {
            if (System.currentTimeMillis() > deadline) fail("the editor page was not set up")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // The !! fails the test if the editor has no DiaryMetadataFlowLayout.
        val compact = find(editor.window.decorView, DiaryMetadataFlowLayout::class.java)!!.compact
        // The editor is destroyed so the next call starts a new one that reads the stored style
        // again.
        controller.pause().stop().destroy()
        return compact
    }

    @Test
    fun theCompactBarStyleIsStoredAndTheEditorLaysItsFieldsOutCompactly() {
        // by default the editor's field bar uses the lines style
        assertEquals(DiaryPageStyle.LINES, DiaryPageStyleSettings.readPageStyle())
        assertFalse(editorFieldsCompact())

        val screen = Robolectric.buildActivity(DiaryPageStyleActivity::class.java).setup().get()
        val compact = screen.getString(R.string.diary_page_style_compact)
        // hasOnClickListeners narrows the match to the clickable view carrying the compact card's
        // description.
        find(screen.window.decorView, View::class.java) { it.contentDescription == compact && it.hasOnClickListeners() }!!.performClick()
        // Lets the click's posted work run before the stored style is read.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(DiaryPageStyle.COMPACT, DiaryPageStyleSettings.readPageStyle())
        // the chosen card shows as selected
        assertTrue(find(screen.window.decorView, View::class.java) { it.contentDescription == compact }!!.isSelected)
        assertTrue(editorFieldsCompact())
    }
}
