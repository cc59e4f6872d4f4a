/*
 * Drives the real screens end to end rather than building the preview directly.
 * previewOfEntryWithPhoto starts the app and writes and saves an entry through the editor helpers.
 * It then clicks the timeline row, takes the intent that click fired and launches the preview from
 * that same intent, then waits until the photo has a path. The saved entry is kept in the entry
 * field so a test can build the expected photo path from its uuid. picture() walks the preview's
 * item layouts to find the photo. The colour test alone skips this setup and opens the full-screen
 * photo screen by hand.
 */
package com.lp.diary.time.lock.feature.editor.preview

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.dylanc.longan.ActivityStackProvider
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.editor.EditorEntries
import com.lp.diary.time.lock.feature.editor.export.PicShareActivity
import com.lp.diary.time.lock.feature.home.HomeDiaries
import com.lp.diary.time.lock.feature.home.HomeDiaries.idleUntil
import com.lp.diary.time.lock.feature.timeline.TimelineFragment
import com.ns.yc.yccustomtextlib.edit.feature.image.ImagePreviewActivity
import com.ns.yc.yccustomtextlib.edit.feature.image.ImagePreviewBinding
import com.ns.yc.yccustomtextlib.edit.feature.image.RichImageLayoutView
import com.ns.yc.yccustomtextlib.edit.feature.title.RichTitleView
import app.diary.sync.LocalFileHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The preview of an entry with a title and a photo in its text, made from the home screen's write
 * card and opened from the timeline: the title shows above the text, a tap on the photo shows it
 * full screen, the menu's long image reaches the picture share screen.
 */
@RunWith(RobolectricTestRunner::class)
class DiaryPreviewPictureTest {

    /**
     * Runs after every test, passing or failing: editor screens are closed first, then the home
     * screens that opened them.
     */
    @After
    fun closeScreens() {
        EditorEntries.closeAll()
        HomeDiaries.closeHomes()
    }

    /**
     * Set inside previewOfEntryWithPhoto when the entry is saved; it stays uninitialised in the
     * colour test, which never reads it.
     */
    private lateinit var entry: Diary

    /**
     * Returns the first RichImageLayoutView among the editor's direct item children, or null when
     * there is none; nested views are not searched.
     */
    private fun picture(preview: DiaryPreviewActivity): RichImageLayoutView? {
        // Returning null while the editor view or its item layout is not built yet lets this serve
        // as a polling condition, not just a lookup.
        val items = preview.editorView?.getAllItemLayout() ?: return null
        return (0 until items.childCount).map { items.getChildAt(it) }.filterIsInstance<RichImageLayoutView>().firstOrNull()
    }

    private fun previewOfEntryWithPhoto(): DiaryPreviewActivity {
        // The app has to be started before the content provider and the home screen are set up.
        HomeDiaries.startApp()
        // the screens start the share screen over the top activity, which the app's activity stack records
        Robolectric.setupContentProvider(ActivityStackProvider::class.java)
        val home = HomeDiaries.startHome()
        val editor = EditorEntries.write(home)
        // The !! makes the test fail at once if the editor has no title view.
        editor.binding.editContent.titleView!!.titleEditText.setText("Rowing at dawn")
        EditorEntries.body(editor)!!.setText("Low tide")
        // the photo goes into the text (the default image mode), picked through the add page's photo and video row
        EditorEntries.pickPhoto(editor) { EditorEntries.addPhotoOrVideo(editor) }
        // The returned Diary is kept so the photo test can locate the entry's directory by its
        // uuid.
        entry = EditorEntries.save(editor)

        // The fragment's view must exist before its binding and recycler view are read on the next
        // line.
        idleUntil({ "the timeline tab" }) { home.supportFragmentManager.fragments.any { it is TimelineFragment && it.view != null } }
        // single() fails if there are zero or several TimelineFragments.
        val list = home.supportFragmentManager.fragments.filterIsInstance<TimelineFragment>().single().binding!!.recyclerView
        // The list fills after the save is processed, so this waits until at least one row is laid
        // out.
        idleUntil({ "the entry in the timeline" }) { list.childCount > 0 }
        (0 until list.childCount).map { list.getChildAt(it) }.last().performClick()
        // nextStartedActivity consumes the intent the click recorded; Robolectric does not create
        // that activity, so the test launches it itself.
        val started = shadowOf(home).nextStartedActivity
        assertEquals(DiaryPreviewActivity::class.java.name, started.component!!.className)
        // Starting from the captured intent gives the preview the same extras the timeline sent.
        val preview = EditorEntries.start(DiaryPreviewActivity::class.java, started)
        // The photo loads after the screen starts; waiting for its path ensures later clicks hit a
        // loaded image.
        idleUntil({ "the photo in the preview" }) { picture(preview)?.getImagePath() != null }
        return preview
    }

    @Test
    fun theTitleShowsAboveTheText() {
        // Index 0 of the item layout must be the title, which is what "above the text" means here;
        // the cast fails if it is not.
        val title = previewOfEntryWithPhoto().editorView!!.getAllItemLayout()!!.getChildAt(0) as RichTitleView
        assertEquals(View.VISIBLE, title.visibility)
        assertEquals("Rowing at dawn", title.titleText)
    }

    @Test
    fun aTapOnThePhotoShowsItFullScreen() {
        val preview = previewOfEntryWithPhoto()
        // The click goes to the inner image view by its id, not to the image layout itself.
        picture(preview)!!.findViewById<View>(R.id.item_edit_image_pic_iv).performClick()
        val started = shadowOf(preview).nextStartedActivity
        assertEquals(ImagePreviewActivity::class.java.name, started.component!!.className)
        // The expected path is a file named Pic_0 inside the directory LocalFileHelper gives for
        // the entry's uuid with false as its second argument.
        assertEquals(File(LocalFileHelper.getDiaryDirectoryPath(entry.uuid, false), "Pic_0").path, started.getStringExtra("PATH"))
    }

    @Test
    fun theFullScreenPhotoSitsOnTheBarColourWithThemeColouredButtons() {
        // The application context is used both to build the intent and to resolve the expected
        // colours.
        val app = RuntimeEnvironment.getApplication()
        // started as a tapped photo starts it: with its path and no colours
        val views = EditorEntries.start(ImagePreviewActivity::class.java,
            Intent(app, ImagePreviewActivity::class.java).putExtra("PATH", File(app.cacheDir, "Pic_0").path)).binding as ImagePreviewBinding
        // The cast requires the root background to be a plain ColorDrawable; any other drawable
        // fails the test.
        assertEquals(ContextCompat.getColor(app, R.color.bottom_bar_background_color), (views.root.background as ColorDrawable).color)
        assertEquals(ContextCompat.getColor(app, R.color.theme_color), (views.rightButton.background as ColorDrawable).color)
    }

    @Test
    fun theMenusLongImageReachesThePictureShareScreen() {
        val preview = previewOfEntryWithPhoto()
        // Remembered so that the wait can tell a newly shown dialog from an earlier one by
        // reference.
        val before = ShadowDialog.getLatestDialog()
        // editButton is the control that opens the preview's menu.
        preview.binder.editButton.performClick()
        idleUntil({ "the preview menu" }) { ShadowDialog.getLatestDialog().let { it !== before && it is AlertDialog && it.isShowing } }
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.let { it.performItemClick(null, 2, it.adapter.getItemId(2)) }
        // The share screen starts only after later work, so this waits; peek leaves the intent for
        // the next line to take.
        idleUntil({ "the share screen" }) { shadowOf(preview).peekNextStartedActivity() != null }
        val started = shadowOf(preview).nextStartedActivity
        assertEquals(PicShareActivity::class.java.name, started.component!!.className)
        // inJustDecodeBounds reads only the image size, filling outWidth and outHeight without
        // loading pixels.
        val image = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            .also { BitmapFactory.decodeFile(started.getStringExtra("PIC_WITHOUT_LOGO_PATH"), it) }
        // The long image must be exactly as wide as the screen in pixels.
        assertEquals(preview.resources.displayMetrics.widthPixels, image.outWidth)
        // Integer math: for a width of 320 the height must be at least 320 * 16 / 9 = 568.
        assertTrue(image.outHeight >= image.outWidth * 16 / 9)
        // The progress indicator must be hidden once the share screen is started.
        assertEquals(false, preview.progressShowing)
    }
}
