/*
 * Tests three template rules against the database, starting from three stored templates. "Morning"
 * has sort 3, "Evening" 2 and "Weekly" 1, all with lastUpdateTime 1000. The reorder test drives
 * the list's ItemTouchHelper callback directly and then reads the stored sort numbers and update
 * times. The other two open DiaryEditorActivity with the extras a template screen uses, edit the
 * body and save. They then check whether the template row or a new diary received the text.
 */
package com.lp.diary.time.lock.feature.topic

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.common2.PrefsStore
import app.feature.AppBridge
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.database.table.TemplateInfo
import com.lp.diary.time.lock.feature.editor.DiaryEditorActivity
import com.lp.diary.time.lock.feature.home.HomeDiaries
import com.lp.diary.time.lock.feature.home.HomeDiaries.idleUntil
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import template.TemplateDefaults

/**
 * The rules behind the template list: a drop rewrites the sort numbers from the list's order; a
 * template edited in the editor is written back into its own row; an entry started from a template
 * is a new entry of its own and leaves the template as it was.
 */
@RunWith(RobolectricTestRunner::class)
class TemplateOrderEditAndEntryRulesTest {

    /**
     * A getter, so the DAO is fetched from the app database on each use.
     */
    private val templates get() = AppBridge.getDatabase().templateDao()
    /**
     * A getter, so the DAO is fetched from the app database on each use.
     */
    private val diaries get() = AppBridge.getDatabase().diaryDao()

    /** A template stored as the built-in one is (TemplateDefaults), with [text] as its page. */
    private fun json(text: String): String = JSONObject(TemplateDefaults.lines()).put("richContent", "<p>$text</p>").toString()

    @Before
    fun threeTemplates() {
        HomeDiaries.startApp()
        templates.getAll().forEach { templates.delete(it) }
        // Marks the first-open check as already run, so the templates screen lists only these
        // three rows.
        PrefsStore.putBoolean("TEMPLATE_FIRST_OPEN_CHECK", true)
        // Higher sort numbers list first, so the screen shows Morning, Evening, Weekly from top to
        // bottom.
        listOf("Morning" to 3, "Evening" to 2, "Weekly" to 1).forEach { (name, sort) ->
            templates.insert(TemplateInfo(null, name, "", json("$name page"), sort, 1_000L, "tpl-$name", 1))
        }
    }

    /**
     * Returns the first non-title EditText in the editor, searched depth-first, or null when none
     * is attached yet.
     */
    private fun body(editor: DiaryEditorActivity): EditText? {
        fun find(v: View): EditText? = when {
            v is EditText && v.id != R.id.titleEdit -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        return find(editor.binding.editContent)
    }

    private fun openEditor(uuid: String, forEdit: Boolean): DiaryEditorActivity {
        // as TemplateEditAction (edit) and TemplateCardClickAction (a new entry) start it
        val intent = Intent(RuntimeEnvironment.getApplication(), DiaryEditorActivity::class.java)
            .putExtra("for_edit_template", forEdit).putExtra("template_uuid", uuid)
        // for_edit_template selects between editing the template and starting a new entry.
        // template_uuid names the row.
        val editor = Robolectric.buildActivity(DiaryEditorActivity::class.java, intent).setup().get()
        // Waits until the body holds text, which means the template's page has been loaded into
        // the editor.
        idleUntil({ "the template text, shown: " + body(editor)?.text }) { body(editor)?.text?.isNotEmpty() == true }
        return editor
    }

    @Test
    fun droppingATemplateOneRowUpRenumbersFromTheListsOrderAndWritesOnlyTheRowsThatChanged() {
        val screen = Robolectric.buildActivity(TemplateAndTopicActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.id_a0669)
        // Waits until the adapter holds all three templates before laying out the list.
        idleUntil({ "three templates listed" }) { screen.templateAdapter?.models?.size == 3 }
        // all three rows on screen at once
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        // Reads the private mCallback of the ItemTouchHelper held by the adapter's j. This lets
        // the test call the drag callbacks without touch events.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }
            .get(screen.templateAdapter!!.j) as ItemTouchHelper.Callback
        // the drag moves "Weekly" up past "Evening" and drops it there
        val weekly = list.getChildViewHolder(list.getChildAt(2))
        // onMove moves the third row into the second place, much as a drag past "Evening" would.
        callback.onMove(list, weekly, list.getChildViewHolder(list.getChildAt(1)))
        // clearView ends the drag, as ItemTouchHelper does after a drop. The stored numbers are
        // read only after it.
        callback.clearView(list, weekly)

        val stored = templates.getAll().sortedByDescending { it.sortNum }
        // The list now reads Morning, Weekly, Evening. Numbering from the top down gives 3, 2, 1,
        // so Weekly takes 2 and Evening takes 1.
        assertEquals(listOf("Morning" to 3, "Weekly" to 2, "Evening" to 1), stored.map { it.templateName to it.sortNum })
        // "Morning" kept its number and was not written again
        assertEquals(listOf(true, false, false), stored.map { it.lastUpdateTime == 1_000L })
    }

    @Test
    fun aTemplateEditedInTheEditorIsSavedIntoItsOwnRow() {
        // Kept so the row's id can be compared after the save.
        val before = templates.getByUuid("tpl-Evening").single()
        val editor = openEditor("tpl-Evening", forEdit = true)
        // The body shows the plain text of the template's "<p>Evening page</p>".
        assertEquals("Evening page", body(editor)!!.text.toString())
        body(editor)!!.setText("Evening page, with a walk")
        editor.binding.saveButton.performClick()
        idleUntil({ "the template saved and the editor closed" }) {
            // Waits for both the editor closing and the stored diary text changing. The check
            // reads the row again on each poll.
            editor.isFinishing && templates.getByUuid("tpl-Evening").single().getTemplateJsonObj()?.diary?.smallContent == "Evening page, with a walk"
        }
        val after = templates.getByUuid("tpl-Evening").single()
        // Same id and name after saving, so the existing row was updated in place.
        assertEquals(listOf(before.id, "Evening"), listOf(after.id, after.templateName))
        // No row was added by the save.
        assertEquals(3, templates.getAll().size)
        // Saving moved lastUpdateTime past the seeded 1000.
        assertTrue(after.lastUpdateTime > 1_000L)
        // The assertion message is the stored richContent, shown if the edit is missing from it.
        assertTrue(after.getTemplateJsonObj()!!.richContent, "with a walk" in after.getTemplateJsonObj()!!.richContent)
    }

    @Test
    fun anEntryStartedFromATemplateIsSavedAsANewEntryAndLeavesTheTemplate() {
        val template = templates.getByUuid("tpl-Weekly").single()
        val editor = openEditor("tpl-Weekly", forEdit = false)
        body(editor)!!.setText("Weekly page: a calm week")
        editor.binding.saveButton.performClick()
        // The save is asynchronous, so the test polls the diary summaries for the new text.
        idleUntil({ "the entry saved" }) { diaries.getAllSummaries().any { it.smallContent == "Weekly page: a calm week" } }
        val entry = diaries.getAllSummaries().single { it.smallContent == "Weekly page: a calm week" }
        // The entry got a uuid of its own, not the template's.
        assertNotEquals("tpl-Weekly", entry.uuid)
        // The template's JSON is the same as before the entry was written.
        assertEquals(template.templateJson, templates.getByUuid("tpl-Weekly").single().templateJson)
    }
}
