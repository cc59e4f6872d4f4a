/*
 * Covers the rules behind the tag manager: list order by sortNum, the sortNum a new tag gets, the
 * name checks that refuse a tag with a toast, and renames that must leave the row untouched. Tags
 * are added through the search field's add row and renamed through the dialog a row's edit icon
 * opens. Results are read from the adapter, the latest toast and the DAO.
 */
package com.lp.diary.time.lock.feature.tag.label

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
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
import org.robolectric.shadows.ShadowToast
import com.lp.diary.time.lock.waitFor

/** The tag rules the manager rests on: order by sortNum, a new tag on top, the name checks, renames that change nothing. */
@RunWith(RobolectricTestRunner::class)
class TagNameAndOrderRulesTest {

    private val dao get() = AppBridge.getDatabase().entryDao()

    @Before
    fun noTags() = dao.getAll().forEach { dao.delete(it) }

    private fun open() = Robolectric.buildActivity(TagLabMangerActivity::class.java).setup().get()

    private fun shown(a: TagLabMangerActivity) = a.binder.tagList.tagListAdapter.items.filterIsInstance<TagListItem>().map { it.name }

    /**
     * Returns every laid-out child, tag rows and the add row alike.
     */
    private fun rows(a: TagLabMangerActivity): List<View> {
        val list = a.findViewById<RecyclerView>(R.id.list_a071d)
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun addTag(a: TagLabMangerActivity, name: String) {
        a.findViewById<EditText>(R.id.id_a0715).setText(name)
        rows(a).first { it.findViewById<TextView>(R.id.subtitleText)?.text?.toString() == name }.performClick()
        // Idling here lets a refusal's toast be read right after the call.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun <T : View> find(v: View, type: Class<T>, test: (T) -> Boolean = { true }): T? = when {
        type.isInstance(v) && test(type.cast(v)) -> type.cast(v)
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), type, test) }
        else -> null
    }

    @Test
    fun tagsAreListedHighestSortNumFirstAndANewTagGoesOnTop() {
        dao.insert(TagLab(null, "A", 0, 1_000L, "tag-a", 1))
        dao.insert(TagLab(null, "B", 5, 1_000L, "tag-b", 1))
        dao.insert(TagLab(null, "C", 2, 1_000L, "tag-c", 1))
        val a = open()
        waitFor({ "three listed, shown " + shown(a) }) { shown(a).size == 3 }
        // sortNum 5, 2, 0 gives B, C, A.
        assertEquals(listOf("B", "C", "A"), shown(a))

        addTag(a, "D")
        waitFor({ "D listed, shown " + shown(a) }) { shown(a).size == 4 }
        assertEquals(listOf("D", "B", "C", "A"), shown(a))
        // The new tag takes one more than the highest sortNum present, 5 + 1 = 6, which puts it on
        // top.
        assertEquals(6, dao.getAll().single { it.name == "D" }.sortNum)
    }

    @Test
    fun aLeadingUnderscoreOrMoreThan44CharactersIsRefused() {
        val a = open()
        // A name starting with an underscore gets string_13033c.
        addTag(a, "_draft")
        assertEquals(a.getString(R.string.string_13033c), ShadowToast.getTextOfLatestToast())
        // 45 characters is one over the limit and gets string_130340.
        addTag(a, "x".repeat(45))
        assertEquals(a.getString(R.string.string_130340), ShadowToast.getTextOfLatestToast())
        // 44 characters is the longest name accepted. The waitFor also shows that neither refused
        // name was stored.
        addTag(a, "y".repeat(44))
        waitFor({ "the 44-character tag stored" }) { dao.getAll().map { it.name } == listOf("y".repeat(44)) }
    }

    @Test
    fun aBlankOrUnchangedRenameKeepsTheTagAsItWas() {
        dao.insert(TagLab(null, "Work", 0, 1_000L, "tag-work", 1))
        val a = open()
        waitFor({ "Work listed" }) { shown(a) == listOf("Work") }
        // The rename is tried once with only spaces and once with the current name.
        for (typed in listOf("   ", "Work")) {
            rows(a).single().findViewById<View>(R.id.primaryIcon).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val dialog = ShadowDialog.getLatestDialog() as Dialog
            find(dialog.window!!.decorView, EditText::class.java)!!.setText(typed)
            find(dialog.window!!.decorView, MaterialButton::class.java) { it.text == a.getString(android.R.string.ok) }!!.performClick()
            Thread.sleep(300)
            shadowOf(Looper.getMainLooper()).idle()
            // A lastUpdateTime still at 1_000L shows the row was not rewritten, not merely given
            // the same name.
            assertEquals(listOf("Work" to 1_000L), dao.getAll().map { it.name to it.lastUpdateTime })
        }
    }
}
