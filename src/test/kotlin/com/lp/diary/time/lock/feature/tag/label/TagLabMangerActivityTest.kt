/*
 * Exercises the tag manager through its views: the search field and the add row it offers, a row's
 * edit and delete icons, and the dialogs those icons open. Each test starts from an emptied tag
 * table, builds the activity and polls with waitFor until the list or the table reflects the
 * action. Rows are found by laying out the RecyclerView and matching text on each child.
 */
package com.lp.diary.time.lock.feature.tag.label

import android.app.Dialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.diary.model.TagLab
import app.feature.AppBridge
import app.tag.TagListItem
import com.google.android.material.button.MaterialButton
import com.lp.diary.time.lock.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.lp.diary.time.lock.waitFor

/** The tag manager: add tags through the search field's "add" row, rename and delete through a row's icons. */
@RunWith(RobolectricTestRunner::class)
class TagLabMangerActivityTest {

    /**
     * A getter, so each use fetches the DAO from the database again rather than holding one
     * instance.
     */
    private val dao get() = AppBridge.getDatabase().entryDao()

    @Before
    fun noTags() = dao.getAll().forEach { dao.delete(it) }

    private fun open(): TagLabMangerActivity = Robolectric.buildActivity(TagLabMangerActivity::class.java).setup().get()

    private fun shown(a: TagLabMangerActivity) = a.binder.tagList.tagListAdapter.items.filterIsInstance<TagListItem>().map { it.name }

    /**
     * Throws NoSuchElementException if no laid-out row shows the name.
     */
    private fun row(a: TagLabMangerActivity, name: String): View {
        val list = a.findViewById<RecyclerView>(R.id.list_a071d)
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.nameText_a071e)?.text?.toString() == name }
    }

    /**
     * Checks the view itself before its children, depth first, and returns the first match or
     * null.
     */
    private fun <T : View> find(v: View, type: Class<T>, test: (T) -> Boolean = { true }): T? = when {
        type.isInstance(v) && test(type.cast(v)) -> type.cast(v)
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), type, test) }
        else -> null
    }

    /** Types [name] in the search field and taps the "add" row that offers it. */
    private fun addTag(a: TagLabMangerActivity, name: String) {
        a.findViewById<EditText>(R.id.id_a0715).setText(name)
        val list = a.findViewById<RecyclerView>(R.id.list_a071d)
        // Without this layout no row view exists, so the add row could not be found.
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        val addRow = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.subtitleText)?.text?.toString() == name }
        addRow.performClick()
    }

    @Test
    fun threeAddedTagsAreStoredAndListedNewestFirst() {
        val a = open()
        for (name in listOf("Work", "Travel", "Family")) {
            addTag(a, name)
            // Each add is awaited before the next, so the three land in a known order.
            waitFor({ "$name listed, shown " + shown(a) }) { name in shown(a) }
        }
        // The screen lists them newest first, while the DAO returns them in the order they were
        // added.
        assertEquals(listOf("Family", "Travel", "Work"), shown(a))
        assertEquals(listOf("Work", "Travel", "Family"), dao.getAll().map { it.name })
    }

    @Test
    fun renamingATagThroughItsEditIconStoresTheNewName() {
        dao.insert(TagLab(null, "Wrok", 0, 1_000L, "tag-wrok", 1))
        val a = open()
        waitFor({ "Wrok listed" }) { "Wrok" in shown(a) }
        // primaryIcon opens the rename dialog, which is then taken as the latest dialog.
        row(a, "Wrok").findViewById<View>(R.id.primaryIcon).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as Dialog
        find(dialog.window!!.decorView, EditText::class.java)!!.setText("Work")
        // The OK button is the MaterialButton whose text equals the platform's ok string.
        find(dialog.window!!.decorView, MaterialButton::class.java) { it.text == a.getString(android.R.string.ok) }!!.performClick()
        waitFor({ "the stored name, now " + dao.findByUuid("tag-wrok").map { it.name } }) { dao.findByUuid("tag-wrok").single().name == "Work" }
        waitFor({ "the list renamed, shown " + shown(a) }) { shown(a) == listOf("Work") }
    }

    @Test
    fun deletingATagThroughItsDeleteIconRemovesIt() {
        dao.insert(TagLab(null, "Work", 0, 1_000L, "tag-work", 1))
        dao.insert(TagLab(null, "Old", 1, 1_000L, "tag-old", 1))
        val a = open()
        waitFor({ "both listed, shown " + shown(a) }) { shown(a).size == 2 }
        // secondCard asks for deletion through an AlertDialog, which is confirmed with its
        // positive button.
        row(a, "Old").findViewById<View>(R.id.secondCard).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor({ "Old gone, shown " + shown(a) }) { shown(a) == listOf("Work") }
        assertEquals(listOf("Work"), dao.getAll().map { it.name })
    }
}
