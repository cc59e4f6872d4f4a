/*
 * Opens NotebookActivity on its shelf and works it through labels and touch events. A named
 * notebook is saved with its cover, a blank name is refused, a second notebook brings the Pro
 * offer, and a drag reorders the shelf. Each test starts with the NoteBookSettings table emptied
 * and waits on the activity's screen state ("shelf", "editor") before it acts. Results are checked
 * both in the database through dataHolder() and on screen.
 */
package com.lp.diary.time.lock.feature.notebook

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import app.diary.model.NoteBookSettings
import app.feature.AppBridge
import app.notebook.ui.NotebookShelfView
import app.notebook.ui.ProUpgradeDialog
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The notebook shelf of NotebookActivity: a new notebook is named, given a cover and saved, or refused. */
@RunWith(RobolectricTestRunner::class)
class NotebookActivityTest {

    /**
     * The shared waitFor, polling every 50 ms.
     */
    private fun waitFor(what: String, condition: () -> Boolean) = com.lp.diary.time.lock.waitFor(what, step = Duration.ofMillis(50), condition = condition)


    /**
     * The first EditText found depth-first, or null if there is none.
     */
    private fun View.editText(): EditText? = this as? EditText
        ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).editText() } }

    /** The app's database outlives a test in this JVM: each test starts with no notebooks. */
    @Before
    fun noNotebooks() {
        // Raw SQL empties the table, because the database outlives a test in this JVM.
        AppBridge.getDatabase().openHelper.writableDatabase.execSQL("DELETE FROM NoteBookSettings")
    }

    private fun openShelf(): NotebookActivity {
        val activity = Robolectric.buildActivity(NotebookActivity::class.java).setup().get()
        // The test waits for the shelf state and for the sorted flag.
        waitFor("the shelf") { activity.screen?.screen == "shelf" && activity.screen?.sorted == true }
        return activity
    }

    /**
     * Read from the database, not from the screen.
     */
    private fun notebooks() = AppBridge.getDatabase().dataHolder().listNoteBooks()

    @Test
    fun aNotebookNamedTravelIsSavedWithTheCoverChosen() {
        val activity = openShelf()
        val root = activity.window.decorView
        root.find("New notebook")!!.performClick()
        waitFor("the editor") { activity.screen?.screen == "editor" }

        root.editText()!!.setText("Travel")
        root.find("Cognac")!!.performClick()
        // The cover click updates the editor's options before anything is saved.
        assertEquals("cognac", activity.screen!!.editor!!.coverOptions.colorway)
        root.find("Done")!!.performClick()

        // The shelf must be back and show the new name.
        waitFor("the notebook on the shelf") { activity.screen?.screen == "shelf" && root.find("Travel") != null }
        val saved = notebooks().single()
        assertEquals("Travel", saved.name)
        assertEquals("cognac", saved.bg)
        // The cover colorway is also kept inside the properties JSON.
        assertEquals("cognac", JSONObject(saved.properties!!).getJSONObject("cover").getString("colorway"))
        // The shelf's count label shows the one notebook.
        assertNotNull(root.find("1 notebook"))
    }

    @Test
    fun aNotebookWithAnEmptyNameIsNotSaved() {
        val activity = openShelf()
        val root = activity.window.decorView
        root.find("New notebook")!!.performClick()
        waitFor("the editor") { activity.screen?.screen == "editor" }

        // Only spaces, which counts as no name.
        root.editText()!!.setText("   ")
        root.find("Done")!!.performClick()
        // A second of looper time, long enough for a save to have finished had it started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        assertEquals("editor", activity.screen!!.screen)
        // The refusal is shown as the field's error, and the screen stays on the editor.
        assertEquals("Enter a name for the notebook", root.editText()!!.error?.toString())
        assertEquals(0, notebooks().size)
    }

    @Test
    fun aSecondNotebookOffersProInsteadOfTheEditor() {
        // One notebook already exists, so the next tap offers Pro instead of opening the editor.
        AppBridge.getDatabase().dataHolder().insertNoteBook(NoteBookSettings("nb-1", "Travel", "", 1, 1_000L, 1, null))
        val activity = openShelf()
        waitFor("the first notebook") { activity.window.decorView.find("Travel") != null }
        activity.window.decorView.find("New notebook")!!.performClick()

        waitFor("the Pro offer") { ShadowDialog.getLatestDialog() is ProUpgradeDialog }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("shelf", activity.screen!!.screen)
        // The existing notebook is still the only one.
        assertEquals(listOf("nb-1"), notebooks().map { it.uuid })
    }

    /** Reordering: the first notebook dragged down onto the third goes after it, and the order kept is the one shown. */
    @Test
    fun aNotebookDraggedOntoTheThirdGoesAfterIt() {
        // The uuids are nb-0 to nb-2, with times 1000 to 1002.
        listOf("Autumn", "Birds", "Cities").forEachIndexed { i, name ->
            AppBridge.getDatabase().dataHolder().insertNoteBook(NoteBookSettings("nb-$i", name, "", 1, 1_000L + i, 1, null))
        }
        val activity = openShelf()
        val shelf = activity.screen!!.shelfView!!
        waitFor("three notebooks") { shelf.findViewHolderForAdapterPosition(2) != null }
        // The shelf order before the drag, which is used to build the expected order.
        val before = shelf.items.map { it.name }
        // A long click opens a menu dialog, and its "Reorder" entry turns reordering on.
        shelf.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        ShadowDialog.getLatestDialog().window!!.decorView.find("Reorder")!!.performClick()
        waitFor("reordering") { shelf.reordering }

        val from = shelf.findViewHolderForAdapterPosition(0)!!.itemView
        val to = shelf.findViewHolderForAdapterPosition(2)!!.itemView
        val x = from.left + from.width / 2f
        val y = from.top + from.height / 2f
        // The finger goes down at the centre of the first item.
        shelf.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, x, y, 0))
        // The long click starts the drag.
        from.performLongClick()
        shelf.dispatchTouchEvent(MotionEvent.obtain(0L, 50L, MotionEvent.ACTION_MOVE, x, y + 1, 0))
        // Moves the finger down by the distance between the two item tops, plus a pixel. With tops
        // at 0 and 600 and a centre at 150, the finger ends at 751.
        shelf.dispatchTouchEvent(MotionEvent.obtain(0L, 100L, MotionEvent.ACTION_MOVE, x, y + to.top - from.top + 1, 0))
        // The finger is lifted there, which drops the item.
        shelf.dispatchTouchEvent(MotionEvent.obtain(0L, 200L, MotionEvent.ACTION_UP, x, y + to.top - from.top + 1, 0))
        shadowOf(Looper.getMainLooper()).idle()

        // The first item goes after the third: with A, B, C the new order is B, C, A.
        val arranged = listOf(before[1], before[2], before[0])
        assertEquals(arranged, activity.screen!!.shownItems.map { it.name })
        // The shown model and the bound holders must both have the new order.
        assertEquals(arranged, (0..2).map { (shelf.findViewHolderForAdapterPosition(it) as NotebookShelfView.BookHolder).name.text.toString() })
    }
}
