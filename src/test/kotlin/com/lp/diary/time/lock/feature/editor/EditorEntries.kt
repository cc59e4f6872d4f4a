package com.lp.diary.time.lock.feature.editor

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.bridge2.DiaryRepository
import app.feature.AppBridge
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.home.HomeActivity
import com.lp.diary.time.lock.feature.home.HomeDiaries.idleUntil
import com.ns.yc.yccustomtextlib.edit.feature.text.LPEditText
import dev.mediapicker.kit.MediaPickerActivity
import funpage.FunPageView
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

/** Entries made as a user makes them: the home screen's write card, the editor, its photo picker and save button. */
object EditorEntries {

    private val screens = mutableListOf<ActivityController<out Activity>>()

    /** Starts the screen [type] with [intent], set up as the app shows it; [closeAll] closes it. */
    fun <T : Activity> start(type: Class<T>, intent: Intent): T = Robolectric.buildActivity(type, intent).setup().also { screens += it }.get()

    /**
     * Closes the screens started here (a test's @After): a live editor or preview keeps its edit
     * session process-wide (cleared when it pauses finishing).
     */
    fun closeAll() {
        screens.forEach { if (!it.get().isDestroyed) { it.get().finish(); it.pause().stop().destroy() } }
        screens.clear()
    }

    /** The editor's first paragraph box. */
    fun body(editor: DiaryEditorActivity): LPEditText? =
        (0 until editor.binding.editContent.getAllItemLayout()!!.childCount)
            .map { editor.binding.editContent.getAllItemLayout()!!.getChildAt(it) }.firstOrNull { it is LPEditText } as LPEditText?

    /** Opens the editor [started] (an intent a screen started) and waits for its first paragraph box. */
    fun open(started: Intent): DiaryEditorActivity {
        assertEquals(DiaryEditorActivity::class.java.name, started.component!!.className)
        val editor = start(DiaryEditorActivity::class.java, started)
        idleUntil({ "the editor's paragraph box" }) { body(editor) != null }
        return editor
    }

    /** Taps the home screen's write card and opens the editor it starts. */
    fun write(home: HomeActivity): DiaryEditorActivity {
        home.binder.bottomBar.mViewBinding!!.tabCard.performClick()
        return open(shadowOf(home).nextStartedActivity)
    }

    /** The toolbar's add item, then the add page's photo and video row. */
    fun addPhotoOrVideo(editor: DiaryEditorActivity) {
        val items = editor.binding.inputToolBar.mViewBinding!!.itemList
        idleUntil({ "the toolbar's items" }) { items.childCount > 0 }
        items.getChildAt(0).performClick()
        val rows = (editor.lazyFunPagePresenter.value.panelView.pageContainer.getChildAt(0) as FunPageView).mViewBinding!!.recyclerView
        idleUntil({ "the add page's rows" }) { rows.childCount > 0 }
        (0 until rows.childCount).map { rows.getChildAt(it) as ViewGroup }
            .single { (it.getChildAt(0) as TextView).text == editor.getString(R.string.fun_page_photos_and_videos) }.performClick()
    }

    /**
     * Picks [uri] (by default a photo made for the run, a JPEG) through the app's picker screen,
     * answered by the system picker; [opener] opens the picker (by default the photo row's add
     * tile). Waits until it is in the text or the photo row.
     */
    fun pickPhoto(editor: DiaryEditorActivity, uri: Uri = shore(), opener: () -> Unit = {
        editor.findViewById<RecyclerView>(R.id.rvImages).getChildAt(0).findViewById<View>(R.id.add_image_card_view).performClick()
    }) {
        opener()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val launch = shadowOf(editor).nextStartedActivityForResult
        val picker = start(MediaPickerActivity::class.java, launch.intent)
        val system = shadowOf(picker).nextStartedActivityForResult
        shadowOf(picker).receiveResult(system.intent, Activity.RESULT_OK, Intent().setData(uri))
        shadowOf(editor).receiveResult(launch.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // the two screens started for a result are not left for a later look at the started screens
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        val text = editor.binding.editContent
        idleUntil({ "the photo or video in the text or the row" }) { text.getImageCount() + text.getVideoCount() + editor.viewModel.attachedFiles.size == 1 }
    }

    private fun shore(): Uri {
        val jpg = File(RuntimeEnvironment.getApplication().cacheDir, "shore.jpg")
        ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpg)
        return Uri.fromFile(jpg)
    }

    /** Taps the save button; waits until the editor closes and returns the stored entry. */
    fun save(editor: DiaryEditorActivity): Diary {
        editor.binding.saveButton.performClick()
        idleUntil({ "the editor to close after saving" }) { editor.isFinishing }
        val dao = AppBridge.getDatabase().diaryDao()
        return DiaryRepository.findByUuid(dao, editor.getSaveController().resolveDraftUuid()).single()
    }
}
