/*
 * Each test inserts or clears the database rows it needs, builds DiaryEditorActivity for a new
 * entry with no note_id, and waits for the row it uses to be shown. It then clicks that row, which
 * opens a DiaryAttributeDialog that sheet() picks up. Options inside a sheet are found by view tag
 * through tagged, with items tagged "diaryAttributeOption." plus their id. Every step that depends
 * on loading or closing is polled with waitFor rather than idling once. The result is checked on
 * the editor's row text and, where saved, in the database.
 */
package com.lp.diary.time.lock.feature.editor.view

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import app.diary.model.NoteBookSettings
import app.diary.model.TagLab
import app.feature.AppBridge
import com.lp.diary.time.lock.ProcessState
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.editor.DiaryEditorActivity
import com.lp.diary.time.lock.feature.editor.EditorEntries
import com.lp.diary.time.lock.feature.editor.style.DiaryAttributeDialog
import com.lp.diary.time.lock.feature.editor.style.DiaryDateHeaderView
import com.lp.diary.time.lock.feature.editor.style.DiaryTopEntryView
import com.lp.diary.time.lock.waitFor
import mood.loader.MoodLoaderManager
import weather.WeatherCatalog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.util.UUID

/** The editor's date header opens the diary time alert; its mood entry (at the top by default), weather row and tag row open the attribute sheet; the picks show and are saved with the entry; so is a place from the location row's panel, shown again on reopen. */
@RunWith(RobolectricTestRunner::class)
class MetaRowPickerTest {

    /**
     * The cast fails if the latest dialog is of another type, so this must be called right after
     * the click that opens the sheet; it then waits until the sheet is showing.
     */
    private fun sheet(): DiaryAttributeDialog =
        (ShadowDialog.getLatestDialog() as DiaryAttributeDialog).also { d -> waitFor({ "the sheet shown" }) { d.isShowing } }

    /**
     * Same depth-first search as elsewhere, with no predicate: the first view of the type wins.
     */
    private fun <T : View> find(view: View, type: Class<T>): T? = when {
        type.isInstance(view) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), type) }
        else -> null
    }

    /**
     * Searches the whole window of the dialog for a view whose tag equals the string; the dialog
     * must have a window.
     */
    private fun tagged(dialog: DiaryAttributeDialog, tag: String): View? = dialog.window!!.decorView.findViewWithTag(tag)

    @Test
    fun aMoodWeatherAndTagPickedInTheSheetsAreShownAndSavedWithTheNewEntry() {
        // Each test starts from fresh preferences, so defaults such as the mood entry shown at the
        // top hold.
        ProcessState.freshPrefs()
        // a tag the user made earlier in the tag manager, stored as the app stores tags
        val tag = TagLab(null, "hike" + UUID.randomUUID().toString().take(6), 0, System.currentTimeMillis(), UUID.randomUUID().toString(), 1)
        // The random suffix keeps the name unique, since the database is shared by every test in
        // the process.
        AppBridge.getDatabase().entryDao().insert(tag)
        // The first mood from the loader's cache; the cache must already hold at least one mood.
        val mood = MoodLoaderManager.getMoodsFromCache().first()

        val intent = Intent(RuntimeEnvironment.getApplication(), DiaryEditorActivity::class.java)
        val editor = Robolectric.buildActivity(DiaryEditorActivity::class.java, intent).setup().get()
        // A lambda so the row is read anew on each poll rather than once.
        val tagRow = { editor.findViewById<TextView>(R.id.tvTags).text.toString() }
        // Can return null until the editor has laid out its top entry.
        val moodEntry = { find(editor.window.decorView, DiaryTopEntryView::class.java) }
        // Both views must be on screen before clicks are sent to them.
        waitFor({ "the mood entry at the top and the tag row" }) { moodEntry()?.isShown == true && editor.findViewById<View>(R.id.tagsContainer)?.isShown == true }

        // mood (shown at the top by default): the entry opens the mood grid; one tap picks and closes
        moodEntry()!!.performClick()
        val moods = sheet()
        // The option views appear only after the grid loads, so the test waits for this mood's
        // tag.
        waitFor({ "the mood grid" }) { tagged(moods, "diaryAttributeOption.${mood.uuid}") != null }
        tagged(moods, "diaryAttributeOption.${mood.uuid}")!!.performClick()
        // A single tap both picks the mood and closes the sheet; nothing else closes it here.
        waitFor({ "the mood sheet to close" }) { !moods.isShowing }

        // weather: the row opens the weather grid; the pick shows in the row
        val weather = WeatherCatalog.createWeatherItems(null).first()
        // Clicking the container, not the text view, opens the weather sheet.
        editor.findViewById<View>(R.id.weatherContainer).performClick()
        val weathers = sheet()
        waitFor({ "the weather grid" }) { tagged(weathers, "diaryAttributeOption.${weather.id}") != null }
        tagged(weathers, "diaryAttributeOption.${weather.id}")!!.performClick()
        // The row must show the picked item's name once the sheet is gone.
        waitFor({ "the weather in the row" }) { !weathers.isShowing && editor.findViewById<TextView>(R.id.tvWeather).text.toString() == weather.name }

        // tag: the row opens the tag list loaded from the database; tick the tag, then close the sheet
        editor.findViewById<View>(R.id.tagsContainer).performClick()
        val tags = sheet()
        // The tag inserted above has to be read back from the database before its option exists.
        waitFor({ "the tag list" }) { tagged(tags, "diaryAttributeOption.${tag.uuid}") != null }
        tagged(tags, "diaryAttributeOption.${tag.uuid}")!!.performClick()
        (tags.titleView.parent as ViewGroup).getChildAt(2).performClick()
        // The row shows a picked tag as "#" followed by its name.
        waitFor({ "the tag in the row: " + tagRow() }) { !tags.isShowing && tagRow() == "#" + tag.name }

        // Saving finishes the editor, so the wait below checks both the stored row and
        // isFinishing.
        editor.binding.saveButton.performClick()
        val dao = AppBridge.getDatabase().diaryDao()
        // Loads every diary in full and keeps those whose labIds equals this run's tag uuid
        // exactly, which singles out the new entry.
        val saved = { dao.getAllSummaries().flatMap { dao.getByUuid(it.uuid) }.filter { it.labIds == tag.uuid } }
        // The entry is written asynchronously, so this polls until it is stored and the editor is
        // closing.
        waitFor({ "the saved entry" }) { saved().isNotEmpty() && editor.isFinishing }
        // single() fails if more than one entry matched; moodIds must hold the mood's uuid and
        // weatherIds the weather's id.
        assertEquals(listOf(mood.uuid, weather.id), saved().single().let { listOf(it.moodIds, it.weatherIds) })
    }

    @Test
    fun aFirstTagMadeInTheSheetIsStoredAndShownInTheRow() {
        // No mood or weather is involved here, only a tag created inside the sheet.
        ProcessState.freshPrefs()
        // no tag yet, as on a fresh install (the database is one per test process)
        AppBridge.getDatabase().openHelper.writableDatabase.delete("TagLab", null, null)
        // The tag table is emptied before the editor opens, so the sheet shows its
        // create-first-tag control.
        val intent = Intent(RuntimeEnvironment.getApplication(), DiaryEditorActivity::class.java)
        val editor = Robolectric.buildActivity(DiaryEditorActivity::class.java, intent).setup().get()
        waitFor({ "the tag row" }) { editor.findViewById<View>(R.id.tagsContainer)?.isShown == true }

        editor.findViewById<View>(R.id.tagsContainer).performClick()
        val tags = sheet()
        // That control appears only when the loaded tag list is empty.
        waitFor({ "the empty tag list" }) { tagged(tags, "diaryAttributeCreateFirstTag") != null }
        tagged(tags, "diaryAttributeCreateFirstTag")!!.performClick()
        (tagged(tags, "diaryAttributeTagName") as EditText).setText("  garden  ")
        // Creates the typed tag and selects it in one step.
        tagged(tags, "diaryAttributeCreateAndSelectTag")!!.performClick()
        (tags.titleView.parent as ViewGroup).getChildAt(2).performClick()

        // Reads all stored tags so the message and the final check see the current table.
        val stored = { AppBridge.getDatabase().entryDao().getAll() }
        waitFor({ "the new tag stored and shown: " + stored().map { it.name } }) {
            // "  garden  " was typed with spaces; the row shows "#garden", so the name is trimmed
            // before it is stored and shown.
            !tags.isShowing && editor.findViewById<TextView>(R.id.tvTags).text.toString() == "#garden"
        }
        // Exactly one tag is stored, since the table was empty before the sheet was opened.
        assertEquals(listOf("garden"), stored().map { it.name })
    }

    @Test
    fun aNotebookTickedAndThenClearedInTheSelectorLeavesTheEntryInNone() {
        ProcessState.freshPrefs()
        val book = NoteBookSettings(UUID.randomUUID().toString(), "Trips", "color_1", 1, System.currentTimeMillis(), 1, null)
        // Inserted before the editor opens so the selector lists this notebook.
        AppBridge.getDatabase().dataHolder().insertNoteBook(book)
        val intent = Intent(RuntimeEnvironment.getApplication(), DiaryEditorActivity::class.java)
        val screen = Robolectric.buildActivity(DiaryEditorActivity::class.java, intent).setup()
        val editor = screen.get()
        val row = { editor.findViewById<TextView>(R.id.tvNotebook).text.toString() }
        waitFor({ "the notebook row" }) { editor.findViewById<View>(R.id.notebookContainer)?.isShown == true }
        // The row text before any choice, later used as the expected text for no notebook.
        val empty = row()

        // the row opens the notebook selector; tick the notebook, then clear the selection and confirm
        editor.findViewById<View>(R.id.notebookContainer).performClick()
        val books = sheet()
        // Takes the first CheckBox in the sheet; the notebook inserted above is expected to be it.
        val option = { find(books.window!!.decorView, CheckBox::class.java) }
        waitFor({ "the notebook listed" }) { option() != null }
        (option()!!.parent as View).performClick()
        // The header shows the selected count; it must read as one notebook ticked.
        waitFor({ "one ticked: " + books.headerLeft.text }) { books.headerLeft.text == editor.getString(R.string.selected_notebook_count, 1) }
        // Clearing must reset the count to zero and untick the box before confirming.
        books.clearButton.performClick()
        waitFor({ "none ticked: " + books.headerLeft.text }) { books.headerLeft.text == editor.getString(R.string.selected_notebook_count, 0) && !option()!!.isChecked }
        books.confirmButton.performClick()
        // After confirming with nothing ticked, the row must show the same text it had before.
        waitFor({ "the sheet closed, the row: " + row() }) { !books.isShowing && row() == empty }
        screen.pause().stop().destroy()
    }

    @Test
    fun aPlaceTypedInTheLocationPanelIsShownInTheRowSavedWithTheEntryAndShownOnReopen() {
        ProcessState.freshPrefs()
        // The random suffix keeps the place name unique within the shared database.
        val name = "Pier " + UUID.randomUUID().toString().take(6)
        val intent = Intent(RuntimeEnvironment.getApplication(), DiaryEditorActivity::class.java)
        val screen = Robolectric.buildActivity(DiaryEditorActivity::class.java, intent).setup()
        val editor = screen.get()
        waitFor({ "the location row" }) { editor.findViewById<View>(R.id.locationContainer)?.isShown == true }

        // the row opens the place panel; once loaded it offers manual entry, where the typed name is added
        editor.findViewById<View>(R.id.locationContainer).performClick()
        val panel = sheet()
        // The panel shows a loading state first; the manual entry control appears only after
        // loading.
        waitFor({ "the panel past its loading screen" }) { tagged(panel, "locationManual") != null }
        tagged(panel, "locationManual")!!.performClick()
        (tagged(panel, "locationManualInput") as EditText).setText(name)
        // locationPrimary adds the typed name and closes the panel, after which the row shows it.
        tagged(panel, "locationPrimary")!!.performClick()
        waitFor({ "the place in the row: " + editor.findViewById<TextView>(R.id.tvLocation).text }) {
            !panel.isShowing && editor.findViewById<TextView>(R.id.tvLocation).text.toString() == name
        }

        // saved: the new place is stored in the Place table and the entry names it
        val saved = EditorEntries.save(editor)
        // The editor is destroyed before the database is checked and before the entry is reopened.
        screen.pause().stop().destroy()
        // placeIds must hold the uuid of a stored place whose name is the typed one.
        assertEquals(name, AppBridge.getDatabase().locationDao().findPlaceByUuid(saved.placeIds)?.name)

        // reopened for editing, the row shows the place again
        val reopened = Robolectric.buildActivity(DiaryEditorActivity::class.java, Intent(intent).putExtra("note_id", saved.id!!)).setup()
        // Reopened with the entry's id as note_id, the row must be filled from the stored place,
        // not the panel.
        waitFor({ "the place in the reopened row: " + reopened.get().findViewById<TextView>(R.id.tvLocation)?.text }) {
            reopened.get().findViewById<TextView>(R.id.tvLocation)?.text?.toString() == name
        }
        reopened.pause().stop().destroy()
    }

    @Test
    fun aTapOnTheDateHeaderOpensTheDiaryTimeAlert() {
        ProcessState.freshPrefs()
        val intent = Intent(RuntimeEnvironment.getApplication(), DiaryEditorActivity::class.java)
        val screen = Robolectric.buildActivity(DiaryEditorActivity::class.java, intent).setup()
        val editor = screen.get()
        // Looked up on each poll until the header view is shown.
        val header = { find(editor.window.decorView, DiaryDateHeaderView::class.java) }
        waitFor({ "the date header" }) { header()?.isShown == true }

        header()!!.performClick()
        // Read right after the click with no wait, so the alert must be shown before performClick
        // returns.
        val shown = ShadowDialog.getLatestDialog()
        val titles = ArrayList<View>()
        // Collects every view in the alert whose text contains the set_diary_time string, ignoring
        // case.
        shown.window!!.decorView.findViewsWithText(titles, editor.getString(R.string.set_diary_time), View.FIND_VIEWS_WITH_TEXT)
        screen.pause().stop().destroy()
        // Exactly one match is required: a second view with that text would fail the test.
        assertEquals(1, titles.size)
    }
}
