/*
 * Stores an entry, edits it in DiaryEditorActivity, and checks that pausing writes the edit into
 * the row's draftContent while richContent keeps the saved HTML, and that reopening loads the
 * draft. The order matters: edit, wait past the draft delay, pause, then wait for the draft write
 * before reading the row.
 */
package com.lp.diary.time.lock.feature.editor

import android.content.Intent
import android.widget.EditText
import app.bridge2.DiaryRepository
import app.feature.AppBridge
import com.lp.diary.time.lock.database.table.Diary
import com.ns.yc.yccustomtextlib.edit.feature.text.LPEditText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.lp.diary.time.lock.waitFor

/** Draft rules: leaving a stored entry mid-edit keeps the saved text and puts the edit in its draft; reopening shows the draft. */
@RunWith(RobolectricTestRunner::class)
class DiaryEditorDraftTest {

    /**
     * Looked up anew on each use rather than held.
     */
    private val dao get() = AppBridge.getDatabase().diaryDao()

    /**
     * setup drives the activity through create, start and resume; the note_id extra makes it load
     * the stored row.
     */
    private fun openStored(id: Int) = Robolectric.buildActivity(DiaryEditorActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), DiaryEditorActivity::class.java).putExtra("note_id", id)).setup()

    private fun body(editor: DiaryEditorActivity) = editor.binding.editContent.lastItem as? LPEditText

    // as the editor's save writes an entry: the title in its own block before the paragraphs
    private val stored = "<div class=\"diary-title\" data-type=\"title\"><p>Pier</p></div><p>Gulls at noon</p>"

    @Test
    fun anEditLeftInTheBackgroundBecomesTheDraftAndComesBackOnReopen() {
        dao.insertDiary(Diary(uuid = "uuid-draft", title = "Pier", smallContent = "Gulls at noon", richContent = stored,
            createTime = 1_000L, lastUpdateTime = 1_000L, showTime = 1_000L, globalTextSize = 16, globalTextColor = "", globalLineSpaceScale = 1f,
            globalTextSpaceScale = 0f, globalAlignGravity = 3, labIds = "", weatherIds = "", moodIds = "", noteBookIds = "", bgId = "", textNum = 13, status = 1))
        // The row id is assigned on insert, so it is read back by uuid.
        val id = DiaryRepository.findByUuid(dao, "uuid-draft").single().id!!
        val controller = openStored(id)
        val editor = controller.get()
        waitFor({ "the stored text" }) { body(editor)?.text?.toString() == "Gulls at noon" }
        body(editor)!!.setText("Gulls and a ferry")
        // drafts are written only once the text has been open for 3 s (DiaryDraftSaver.saveDraft)
        Thread.sleep(3_100)
        // Pausing is what leads to the draft write; it may finish later, hence the wait below.
        controller.pause()
        waitFor({ "the draft: " + dao.getByUuid("uuid-draft").map { it.draftContent } }) { dao.getByUuid("uuid-draft").single().draftContent.isNotEmpty() }
        val row = dao.getByUuid("uuid-draft").single()
        // The saved text is still exactly the stored HTML.
        assertEquals(stored, row.richContent)
        assertEquals("Gulls and a ferry", row.generateDraftBean()!!.smallContent)
        controller.stop().destroy()

        // A fresh activity over the same id.
        val again = openStored(id).get()
        waitFor({ "the draft text on reopen: " + body(again)?.text }) { body(again)?.text?.toString() == "Gulls and a ferry" }
        // The title still reads Pier after reopening.
        assertEquals("Pier", (again.binding.editContent.titleView!!.titleEditText as EditText).text.toString())
    }
}
