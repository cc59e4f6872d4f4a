package com.lp.diary.time.lock.feature.editor

import android.content.Intent
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import app.common2.PrefsStore
import app.feature.AppBridge
import app.settings.AppSettingsUtils
import com.lp.diary.time.lock.ProcessState
import com.lp.diary.time.lock.feature.home.HomeDiaries
import app.util5.AppUtils
import dev.mediapicker.kit.MediaPickerActivity
import dev.mediapicker.kit.PickerAction
import dev.mediapicker.kit.PickerRequest
import com.lp.diary.time.lock.R
import com.ns.yc.yccustomtextlib.edit.feature.text.LPEditText
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration
import com.lp.diary.time.lock.waitFor

@RunWith(RobolectricTestRunner::class)
class DiaryEditorEntryFlowTest {

    private val dao get() = AppBridge.getDatabase().diaryDao()

    @After
    fun restoreImageModeAndCloseScreens() {
        AppUtils.scaleModeFit = 1
        EditorEntries.closeAll()
        HomeDiaries.closeHomes()
        // the video test's content URI made FileProvider keep this test's data folders as its roots
        ProcessState.freshFileProvider()
    }

    /**
     * The title box as on a fresh install: LockTimeApplication.onCreate loads the title-input setting through
     * PrefsStore, which may still hold an earlier test's preferences (with a first-login time, the setting turns off).
     */
    @Before
    fun freshSettings() {
        ProcessState.freshPrefs()
        AppSettingsUtils.showtitle_input = PrefsStore.getInstance().getBoolean("SHOW_TITLE_INPUT", true)
    }

    private fun edits(view: View): List<EditText> = when {
        !view.isShown -> emptyList()
        view is EditText -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { edits(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Opens the editor as the app does (a note id for a stored entry) and waits for its title box and first paragraph. */
    private fun open(noteId: Int? = null): Triple<DiaryEditorActivity, EditText, LPEditText> {
        val intent = Intent(RuntimeEnvironment.getApplication(), DiaryEditorActivity::class.java)
        if (noteId != null) intent.putExtra("note_id", noteId)
        val activity = EditorEntries.start(DiaryEditorActivity::class.java, intent)
        val root = activity.window.decorView
        val body = { edits(root).firstOrNull { it.id != R.id.titleEdit && it is LPEditText } as LPEditText? }
        waitFor({ "title and paragraph boxes: " + edits(root).map { it.javaClass.simpleName + "/" + it.text } }) {
            edits(root).any { it.id == R.id.titleEdit } && body() != null && (noteId == null || !body()!!.text.isNullOrEmpty())
        }
        return Triple(activity, edits(root).single { it.id == R.id.titleEdit }, body()!!)
    }

    @Test
    fun anEntryWithABoldWordAndAPhotoIsSavedThenReopenedAndChanged() {
        // photos go to the row under the text (the image mode setting at 0), where the add tile is
        AppUtils.scaleModeFit = 0
        val (editor, title, body) = open()
        title.setText("Low tide")
        body.setText("The sand was warm today")
        // the user selects "warm" and taps the toolbar's bold button
        body.requestFocus()
        body.setSelection(13, 17)
        editor.findViewById<View>(R.id.btnBold).performClick()
        EditorEntries.pickPhoto(editor)
        editor.binding.saveButton.performClick()
        waitFor({ "the saved entry: " + dao.getAllSummaries().map { it.title } }) { dao.getAllSummaries().any { it.title == "Low tide" } }
        val saved = dao.getByUuid(dao.getAllSummaries().single { it.title == "Low tide" }.uuid).single()
        assertTrue(saved.richContent, Regex("<b>\\s*warm\\s*</b>").containsMatchIn(saved.richContent))
        // the photo is in the row under the text, not in the text
        assertEquals("Pic_0", saved.picNames)
        assertTrue(saved.richContent, "<img" !in saved.richContent)
        waitFor({ "the editor to close after saving" }) { editor.isFinishing }

        // reopened from the timeline, the text is changed and saved again: the same row holds the change
        val (again, _, body2) = open(saved.id)
        assertEquals("The sand was warm today", body2.text.toString())
        waitFor({ "the photo row" }) { again.viewModel.attachedFiles.map { it.name } == listOf("Pic_0") }
        body2.setText("The sand was cold at night")
        again.binding.saveButton.performClick()
        waitFor({ "the change: " + dao.getAllSummaries().map { it.smallContent } }) {
            dao.getAllSummaries().any { it.smallContent == "The sand was cold at night" }
        }
        assertEquals(listOf(saved.id to "Low tide"), dao.getAllSummaries().filter { it.uuid == saved.uuid }.map { it.id to it.title })
    }

    @Test
    fun twoParagraphsStayTwoWhenTheEntryIsReopenedAndSavedAgain() {
        HomeDiaries.startApp()
        val editor = EditorEntries.write(HomeDiaries.startHome())
        EditorEntries.body(editor)!!.setText("Low tide\nHigh wind")
        val saved = EditorEntries.save(editor)
        assertTrue(saved.richContent, Regex("<p[^>]*>Low tide</p><p[^>]*>High wind</p>").matches(saved.richContent))

        val (again, _, body) = open(saved.id)
        assertEquals("Low tide\nHigh wind", body.text.toString())
        assertEquals(saved.richContent, EditorEntries.save(again).richContent)
    }

    @Test
    fun savingAnEntryWithNoTextStoresAnEmptyEntryAndCloses() {
        val before = dao.getAllSummaries().map { it.uuid }.toSet()
        val (editor, _, _) = open()
        editor.binding.saveButton.performClick()
        // what the code does: the save is not refused; an empty row is written and the editor closes
        val added = { dao.getAllSummaries().filter { it.uuid !in before } }
        waitFor({ "the save: " + added().map { it.title + "|" + it.smallContent } }) { added().isNotEmpty() && editor.isFinishing }
        val stored = dao.getByUuid(added().single().uuid).single()
        assertEquals(listOf("", "", "<p></p>"), listOf(stored.title, stored.smallContent, stored.richContent))
        assertEquals(0, stored.textNum)
    }

    @Test
    fun aVideoPickedOnTheAddPagesPhotoAndVideoRowStandsInTheSavedText() {
        HomeDiaries.startApp()
        val editor = EditorEntries.write(HomeDiaries.startHome())
        val app = RuntimeEnvironment.getApplication()
        // an MP4's first box, served as the system picker serves it (a content URI of type video/mp4)
        val clip = File(app.cacheDir, "waves.mp4").apply { writeBytes(byteArrayOf(0, 0, 0, 24) + "ftypisom".toByteArray() + byteArrayOf(0, 0, 2, 0) + "isommp42".toByteArray()) }
        EditorEntries.pickPhoto(editor, FileProvider.getUriForFile(app, app.packageName, clip)) { EditorEntries.addPhotoOrVideo(editor) }
        assertEquals(1, editor.binding.editContent.getVideoCount())
        val saved = EditorEntries.save(editor)
        assertTrue(saved.richContent, "Video_0.mp4" in saved.richContent)
    }

    /** The device's media store holding one photo taken just now (the file [photo]). */
    class RecentPhotos : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf(MediaStore.MediaColumns.DATA)).apply { addRow(arrayOf(photo.path)) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        companion object { lateinit var photo: File }
    }

    @Test
    fun withARecentPhotoTheAddTileOffersTheSheetWhoseCameraRowTakesAPhoto() {
        AppUtils.scaleModeFit = 0
        RecentPhotos.photo = File(RuntimeEnvironment.getApplication().cacheDir, "just_now.jpg").apply { writeBytes(byteArrayOf(1)) }
        Robolectric.buildContentProvider(RecentPhotos::class.java).create("media")
        val (editor, _, _) = open()
        editor.findViewById<RecyclerView>(R.id.rvImages).getChildAt(0).findViewById<View>(R.id.add_image_card_view).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // the prompt naming the recent photo, then the sheet of camera, gallery and video rows
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<View>(R.id.base_activity_picker_camera).performClick()
        val launch = shadowOf(editor).nextStartedActivityForResult.intent
        val request = launch.getParcelableExtra<PickerRequest>("dev.mediapicker.request")!!
        assertEquals(PickerAction.TAKE_PHOTO, request.action)
        editor.finish()
    }
}
