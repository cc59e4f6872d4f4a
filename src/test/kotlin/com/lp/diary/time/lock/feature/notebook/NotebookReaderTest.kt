package com.lp.diary.time.lock.feature.notebook

import android.app.AlertDialog
import android.view.MotionEvent
import android.view.View
import app.diary.model.NoteBookSettings
import app.diary.sync.LocalFileHelper
import app.feature.AppBridge
import app.notebook.ui.BookReaderView
import app.notebook.ui.ReadingSettingsDialog
import com.lp.diary.time.lock.ProcessState
import com.lp.diary.time.lock.savedEntry
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import java.util.UUID
import javax.imageio.ImageIO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The notebook reader of NotebookActivity, opened as the shelf's cover tap opens it: a photo entry
 * is laid out and drawn from its file, the pages turn with the page button and a tap on the page,
 * and the menu reaches the reading settings. The reader's page-turn view holds the platform's EGL
 * constants, which EGL14's native class init sets on a device and Robolectric leaves null: the
 * tests set them for their run.
 */
@RunWith(RobolectricTestRunner::class)
class NotebookReaderTest {

    private var controller: ActivityController<NotebookActivity>? = null

    private fun waitFor(what: String, condition: () -> Boolean) = com.lp.diary.time.lock.waitFor(what, step = Duration.ofMillis(50), condition = condition)

    @Before
    fun setUp() {
        // The app's database outlives a test in this JVM: the shelf shows only this test's notebooks.
        AppBridge.getDatabase().openHelper.writableDatabase.execSQL("DELETE FROM NoteBookSettings")
        ProcessState.eglConstants(present = true)
    }

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
        ProcessState.eglConstants(present = false)
    }

    /** Taps the notebook's cover on the shelf, then the reader's cover, and waits for the pages. */
    private fun openReader(name: String): BookReaderView {
        val activity = Robolectric.buildActivity(NotebookActivity::class.java).also { controller = it }.setup().get()
        val root = activity.window.decorView
        waitFor("the shelf") { activity.screen?.screen == "shelf" && root.find(name) != null }
        (root.find(name)!!.parent as View).performClick()
        waitFor("the reader") { activity.screen?.reader?.loadingBar?.visibility == View.GONE }
        // the reader starts on the notebook's cover: a tap on it opens the pages
        val reader = activity.screen!!.reader!!
        reader.find("Open notebook")!!.performClick()
        waitFor("the pages") { !reader.coverShown && reader.find("Open notebook")?.visibility == View.GONE }
        return reader
    }

    @Test
    fun aTextAndAPhotoEntryShowAsPagesThatTurnAndTheMenuOpensTheReadingSettings() {
        ProcessState.freshWorkManager()
        val bookId = UUID.randomUUID().toString()
        val photo = runBlocking(Dispatchers.IO) {
            AppBridge.getDatabase().dataHolder().insertNoteBook(NoteBookSettings(bookId, "Pond Notes", "", 1, 1_000L, 1, null))
            savedEntry("Reeds", "Frogs at dusk", time = 1_000_000L, noteBookIds = bookId)
            savedEntry("Kingfisher", "", time = 1_000_001L, noteBookIds = bookId, richContent = "<img src=\"Pic_0\">")
        }
        // the photo in the entry's folder, as the editor saves it
        val file = File(LocalFileHelper.getDiaryDirectoryPath(photo.uuid, false), "Pic_0")
        ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file)

        val reader = openReader("Pond Notes")
        assertNotEquals("Storage error", ShadowToast.getTextOfLatestToast())
        val pages = reader.pageFlipView.pages
        assertEquals(setOf("Reeds", "Kingfisher"), pages.map { it.item.title }.toSet())
        val page = pages.single { it.item.title == "Kingfisher" }
        val media = page.source.elements.single { it.kind == "media" }
        assertEquals("diary/${photo.uuid}/Pic_0", media.resourceId)
        // the photo's block is laid out from the file's own size and drawn from that file, once
        val metadata = page.memoryCache.resourceMap[media.resourceId]!!
        assertEquals(40 to 30, metadata.width to metadata.height)
        assertEquals(file.canonicalFile, page.memoryCache.cachedFiles[media.resourceId]!!.canonicalFile)
        assertSame(page.fullBitmap, page.fullBitmap)

        assertEquals("1 / 2", reader.pageLabel.text.toString())
        reader.find("Next page")!!.performClick()
        waitFor("page 2") { reader.pageLabel.text.toString() == "2 / 2" && !reader.pageFlipView.isTurning }
        // a tap just inside the page's left edge turns back: the page, not the bottom bar, takes it
        val sheet = reader.pageFlipView.rightCoverRect
        val x = reader.pageFlipView.left + sheet.left + reader.dpToPx(20)
        val y = reader.pageFlipView.top + sheet.centerY()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            reader.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, action, x, y, 0))
        }
        waitFor("page 1") { reader.pageLabel.text.toString() == "1 / 2" && !reader.pageFlipView.isTurning }

        reader.find("Notebook options")!!.performClick()
        val menu = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Reading settings", menu.listView.adapter.getItem(0))
        menu.listView.performItemClick(null, 0, 0L)
        waitFor("the reading settings") { (ShadowDialog.getLatestDialog() as? ReadingSettingsDialog)?.isShowing == true }
    }

}
