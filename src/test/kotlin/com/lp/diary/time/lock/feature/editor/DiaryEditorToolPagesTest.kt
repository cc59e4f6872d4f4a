/*
 * Drives the diary editor under Robolectric the way a user does and checks what the save button
 * stores. Each test opens the editor activity with `open`, then reaches a tool page through
 * `openPage`: tap the toolbar's first item, then the fun page's row with the wanted label. After
 * acting on that page, most tests call `save` and check a field of the stored entry. The helpers
 * share the activity controller kept in `screen`, and the @After step tears it down together with
 * the recorder source and the free-session flag. Every wait goes through waitFor and a condition
 * that is polled until it holds.
 */
package com.lp.diary.time.lock.feature.editor

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.databinding.TodoListBinding
import app.diary.sync.LocalFileHelper
import app.feature.AppBridge
import app.panel.RichTextPanel
import app.panel.SoundRecordFragment
import app.textpanel.TextPanelPage
import app.timestamp.RichTextEditorPage
import com.lp.common.core.bean.FileType
import com.lp.diary.time.lock.ProcessState
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.dialog.MessageDialog
import com.lp.diary.time.lock.feature.list.PerActivity
import com.lp.diary.time.lock.feature.panel.background.BgItem
import com.lp.diary.time.lock.feature.panel.background.BgSelectPage
import com.lp.diary.time.lock.feature.panel.sticker.StickerPageView
import com.lp.diary.time.lock.feature.panel.todo.TodoListPageView
import com.lp.diary.time.lock.waitFor
import com.ns.yc.yccustomtextlib.edit.feature.sound.recorder.RecordService
import freeedit.FreeEditSession
import funpage.FunPageView
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The editor's tool pages, opened from its toolbar as a user does (the add item's fun page, then a
 * page's row), each leaving its mark in the entry that the save button stores.
 */
@RunWith(RobolectricTestRunner::class)
class DiaryEditorToolPagesTest {

    /**
     * A getter, not a stored value, so each read goes back through AppBridge to the database in
     * use at that moment.
     */
    private val dao get() = AppBridge.getDatabase().diaryDao()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set by open and read by close; it stays null when a test never opened the editor, and close
     * then skips the teardown.
     */
    private var screen: org.robolectric.android.controller.ActivityController<DiaryEditorActivity>? = null

    /**
     * Each test starts from the prefs that ProcessState.freshPrefs sets up.
     */
    @Before
    fun fresh() = ProcessState.freshPrefs()

    @After
    fun close() {
        // finishing first, so the editor's process-wide session state is reset as on leaving it
        screen?.let { if (!it.get().isDestroyed) { it.get().finish(); it.pause().stop().destroy() } }
        // Removes the fake microphone the sound test installs, so no later test reads from it.
        ShadowAudioRecord.clearSource()
        // A process-wide flag, put back to false so that no test sees the value an earlier one
        // left.
        FreeEditSession.freeSessionDialogShown = false
    }

    /**
     * setup() takes the activity through create, start and resume. The controller is stored for
     * close, and the toolbar's items are only tapped once the list has children.
     */
    private fun open(): DiaryEditorActivity {
        val screen = Robolectric.buildActivity(DiaryEditorActivity::class.java, Intent(app, DiaryEditorActivity::class.java)).setup()
        this.screen = screen
        val editor = screen.get()
        waitFor("the toolbar's items") { editor.binding.inputToolBar.mViewBinding!!.itemList.childCount > 0 }
        return editor
    }

    /**
     * The page on show is taken to be the container's first child, or null when the container is
     * empty.
     */
    private fun panelPage(editor: DiaryEditorActivity): View? = editor.lazyFunPagePresenter.value.panelView.pageContainer.getChildAt(0)

    /** The toolbar's add item, then the fun page's row named [name]. */
    private fun <T : View> openPage(editor: DiaryEditorActivity, name: Int): T {
        // The first toolbar item is the add item.
        editor.binding.inputToolBar.mViewBinding!!.itemList.getChildAt(0).performClick()
        val rows = (panelPage(editor) as FunPageView).mViewBinding!!.recyclerView
        waitFor("the fun page's rows") { rows.childCount > 0 }
        // single() throws when no row, or more than one row, carries the label, so a renamed or
        // duplicated string fails here. Each row's first child must be the label TextView.
        rows.children().single { ((it as ViewGroup).getChildAt(0) as TextView).text == editor.getString(name) }.performClick()
        // The cast to T is unchecked, so a wrong T fails at the caller's use of the result and not
        // here.
        @Suppress("UNCHECKED_CAST")
        return panelPage(editor) as T
    }

    /**
     * Only the children the RecyclerView has laid out, not every adapter item, which is why tests
     * scroll before looking for a far position.
     */
    private fun RecyclerView.children() = (0 until childCount).map { getChildAt(it) }

    /** The save button, then the new entry it stores. */
    private fun save(editor: DiaryEditorActivity): Diary {
        // The uuids that exist before the tap; any uuid outside this set belongs to the entry just
        // saved.
        val before = dao.getAllSummaries().map { it.uuid }.toSet()
        editor.binding.saveButton.performClick()
        // A lambda, so each call queries the DAO again.
        val saved = { dao.getAllSummaries().filter { it.uuid !in before } }
        // Waits for both the new row and the editor finishing, so the save has run to its end.
        waitFor("the saved entry") { saved().isNotEmpty() && editor.isFinishing }
        // Both single() calls require exactly one new summary and exactly one stored row for its
        // uuid.
        return dao.getByUuid(saved().single().uuid).single()
    }

    @Test
    fun aBackgroundPickedOnTheBackgroundPageIsTheSavedEntrysBackground() {
        val editor = open()
        val page = openPage<BgSelectPage>(editor, R.string.dispatch_choose_bg)
        val list = page.mViewBinding!!.recyclerView
        // the fourth background of the first group (one row fills the strip's width)
        list.scrollToPosition(3)
        // The finer 20 ms step polls while the scroll lays out the new rows.
        waitFor("the fourth background", step = java.time.Duration.ofMillis(20)) { list.children().any { list.getChildAdapterPosition(it) == 3 } }
        val row = list.children().single { list.getChildAdapterPosition(it) == 3 }
        // The model at index 3 must be a BgItem. Its bgParam is what the tap on row 3 should
        // select.
        val picked = ((list.adapter as com.drake.brv.BindingAdapter).models!![3] as BgItem).bgParam
        // The tap goes to the row's centre view, not to the row itself.
        row.findViewById<View>(R.id.capsule_wall_center_bg).performClick()
        assertEquals(picked.id, save(editor).bgId)
    }

    @Test
    fun theToDoPagesDotListIsSavedWithTheEntryWhileItsCheckboxListWaitsForPremium() {
        val editor = open()
        val todo = openPage<TodoListPageView>(editor, R.string.page_to_do_list).mViewBinding as TodoListBinding
        // the checkbox list is premium: an unpaid user gets the upgrade dialog and no list
        todo.sideEntry.performClick()
        // After the refused tap, the editor's HTML holds no list item.
        assertTrue("<li" !in editor.binding.editContent.getHtml2())
        todo.mainEntry.performClick()
        // The saved HTML must hold an ordered list whose first item is unchecked.
        assertTrue("<ol><li checked=\"false\">" in save(editor).richContent)
    }

    @Test
    fun theToDoPageTakesTheColoursOfTheEntrysBackground() {
        val editor = open()
        val list = openPage<BgSelectPage>(editor, R.string.dispatch_choose_bg).mViewBinding!!.recyclerView
        waitFor("the backgrounds") { list.childCount > 0 }
        // The first group's first background; the to-do page opened next should take its colours.
        val picked = ((list.adapter as com.drake.brv.BindingAdapter).models!![0] as BgItem).bgParam
        list.getChildAt(0).findViewById<View>(R.id.capsule_wall_center_bg).performClick()
        val todo = openPage<TodoListPageView>(editor, R.string.page_to_do_list).mViewBinding as TodoListBinding
        // the page's dividers take the background's colour for what can't be used in the editor
        assertEquals(Color.parseColor(picked.curRecUnableColorInEditPage), (todo.upperDivider.background as? ColorDrawable)?.color)
    }

    @Test
    fun theStickerPageListsItsStickersAndATapNamesOne() {
        val editor = open()
        val list = openPage<StickerPageView>(editor, R.string.post_list_sticker).mViewBinding!!.recyclerView
        // The sticker rows appear after the page opens, so the test waits for the first one.
        waitFor("the stickers") { list.childCount > 0 }
        list.getChildAt(0).performClick()
        // The exact toast text for the first sticker, both spaces included.
        assertEquals("1  weather1.png", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aSizePickedOnTheFontItemsTextPageIsTheNewEntrysSavedTextSize() {
        val editor = open()
        val items = editor.binding.inputToolBar.mViewBinding!!.itemList
        // The font item is found by its content description rather than its position in the
        // toolbar.
        items.children().single { it.contentDescription == editor.getString(R.string.button_text_font) }.performClick()
        val sizes = (panelPage(editor) as TextPanelPage).mViewBinding!!.sizeList
        // the sizes 12, 14, 15, 16, 17, 18, 20, 22 and 24
        sizes.scrollToPosition(6)
        // Position 6 in the size list is 20: 12 is 0, 14 is 1, 15 is 2, 16 is 3, 17 is 4, 18 is 5
        // and 20 is 6.
        waitFor("the size 20", step = java.time.Duration.ofMillis(20)) { sizes.children().any { sizes.getChildAdapterPosition(it) == 6 } }
        // The tap goes to the row's size section view.
        sizes.children().single { sizes.getChildAdapterPosition(it) == 6 }.findViewById<View>(R.id.layout_size_section).performClick()
        assertEquals(20, save(editor).globalTextSize)
    }

    @Test
    fun aTimestampFromTheRichTextPageIsSavedInTheEntryWhileAProStyleOpensThePremiumPage() {
        val editor = open()
        val page = openPage<RichTextEditorPage>(editor, R.string.rich_editor_text)
        val rows = page.mViewBinding!!.recyclerView
        // At least three rows are needed, because the test taps index 2 and index 0.
        waitFor("the timestamp styles") { rows.childCount > 2 }
        // Focus goes to the last paragraph box, where the timestamp is expected to land.
        editor.binding.editContent.getAllEditText().last().requestFocus()
        // the third style (date and time) is a pro one
        rows.children()[2].findViewById<View>(R.id.bg).performClick()
        // Tapping the pro style starts PerActivity instead of inserting text.
        assertEquals(PerActivity::class.java.name, shadowOf(editor).nextStartedActivity.component!!.className)
        // The first style's text is read before tapping, so the date shown can be compared with
        // the saved text.
        val day = rows.children()[0].findViewById<TextView>(R.id.dateTime).text.toString()
        rows.children()[0].findViewById<View>(R.id.bg).performClick()
        // The first style shows today's date as yyyy-MM-dd in the default locale.
        assertEquals(SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date()), day)
        // The entry's smallContent is exactly that date text.
        assertEquals(day, save(editor).smallContent)
    }

    @Test
    fun aFreeUserSelectingTextIsOfferedTheFreeRichTextSession() {
        val editor = open()
        val body = editor.binding.editContent.getAllEditText().last()
        body.setText("Boats at dawn")
        body.requestFocus()
        // Selects the first five characters, "Boats".
        body.setSelection(0, 5)
        // the toolbar's step for a new selection: the offer comes when it still holds 200 ms later
        editor.binding.inputToolBar.schedulePendingSelection()
        // Polls every 50 ms, since the offer comes 200 ms after the selection step.
        waitFor("the free session offer", step = java.time.Duration.ofMillis(50)) { (ShadowDialog.getLatestDialog() as? MessageDialog)?.isShowing == true }
        // what the dialog posted on showing runs
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // Dismissed so the dialog does not stay showing after the test.
        ShadowDialog.getLatestDialog().dismiss()
    }

    @Test
    fun aSoundRecordedFromTheRichEditorPageIsASoundItemOfTheSavedEntry() {
        // Each read sleeps 10 ms, fills the requested range with one fixed byte and reports the
        // full size read, so the recorder receives data at a steady rate.
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                Thread.sleep(10)
                audioData.fill(0x11, offsetInBytes, offsetInBytes + sizeInBytes)
                return sizeInBytes
            }
        })
        // The recording permission is granted before the editor opens.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val editor = open()
        val page = openPage<RichTextPanel>(editor, R.string.rich_editor)
        // This opens the sound recorder, which is then found by its fragment tag.
        page.mViewBinding!!.btnEdit.performClick()
        val recorder = editor.supportFragmentManager.findFragmentByTag("SoundRecordFragment") as SoundRecordFragment
        val button = recorder.binding!!.soundRecordView.mViewBinding!!.recordButton
        // the record button starts the recording service, a second tap stops it
        button.performClick()
        // Robolectric only records started services, so the start intent is taken from the shadow
        // application and given to a service built here, with start id 1.
        val start = shadowOf(app).nextStartedService
        val service = Robolectric.buildService(RecordService::class.java, start).create().startCommand(0, 1)
        // the button takes one tap in two seconds
        Thread.sleep(2100)
        button.performClick()
        // The stop intent from the second tap goes to the same service instance, with start id 2.
        service.withIntent(shadowOf(app).nextStartedService).startCommand(0, 2)
        waitFor("the sound in the entry") { editor.binding.editContent.getSoundCount() == 1 }
        val saved = save(editor)
        val folder = LocalFileHelper.getOrCreateDirectory(saved.uuid, FileType.SOUND)
        // Exactly one .wav file must be in the entry's sound folder.
        val name = folder.list()!!.single { it.endsWith(".wav") }
        // the recording, copied into the entry's folder, is the entry's sound item
        assertTrue(saved.richContent, "<source src=\"$name\">" in saved.richContent)
        // A standard WAV header is 44 bytes, so a longer file holds recorded audio after the
        // header.
        assertTrue(File(folder, name).length() > 44)
    }
}
