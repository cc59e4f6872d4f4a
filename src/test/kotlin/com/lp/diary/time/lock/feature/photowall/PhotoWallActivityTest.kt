/*
 * Opens PhotoWallActivity as the charts tab's gallery card does and checks the photo items its
 * adapter lists, which are the items of type 1. The first test expects the one photo among
 * HomeDiaries' three saved entries, with its entry and date. The second picks a photo in the
 * editor, checks that it is kept as Pic_0 in the entry folder, and follows a tap on its card to
 * MediaPreviewActivity.
 */
package com.lp.diary.time.lock.feature.photowall

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import app.diary.dispatch.PhotoViewHolder
import app.diary.sync.LocalFileHelper
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.editor.EditorEntries
import com.lp.diary.time.lock.feature.home.HomeDiaries
import com.lp.diary.time.lock.feature.home.HomeDiaries.idleUntil
import com.lp.diary.time.lock.feature.preview.MediaPreviewActivity
import com.lp.diary.time.lock.feature.preview.PreviewItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** PhotoWallActivity over the three saved entries: the one photo, dated with its entry. */
@RunWith(RobolectricTestRunner::class)
class PhotoWallActivityTest {

    /**
     * Closes the editor and home screens. It also restores scaleModeFit 1 and a null sharedList,
     * both of which the second test changes.
     */
    @After
    fun closeScreens() {
        EditorEntries.closeAll()
        HomeDiaries.closeHomes()
        app.util5.AppUtils.scaleModeFit = 1
        app.util4.AppUtils.sharedList = null
    }

    /** As the charts tab's gallery card starts it. */
    private fun openWall(): PhotoWallActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), PhotoWallActivity::class.java)
        val activity = EditorEntries.start(PhotoWallActivity::class.java, intent)
        // The message lists the loaded photo URLs, so that a timeout shows what the adapter held.
        idleUntil({ "the photos, listed " + activity.adapter.items.map { it.photoUrl } }) {
            activity.adapter.items.any { it.type == 1 }
        }
        return activity
    }

    @Test
    fun theWallShowsTheOnePhoto() {
        val photo = HomeDiaries.saveThree()
        val activity = openWall()
        val photos = activity.adapter.items.filter { it.type == 1 }
        assertEquals(listOf(photo.absolutePath), photos.map { it.photoUrl })
        // The photo carries its entry's id, HomeDiaries.RUN, and that entry's date, yesterday.
        assertEquals(HomeDiaries.RUN, photos.single().diaryId)
        assertEquals(HomeDiaries.yesterday, photos.single().photoDate)
    }

    @Test
    fun aPhotoPickedInTheEditorIsKeptInTheEntryFolderAndOpensFromTheWall() {
        HomeDiaries.startApp()
        // photos go to the row under the text (the image mode setting at 0), where the add tile is
        app.util5.AppUtils.scaleModeFit = 0
        val editor = EditorEntries.write(HomeDiaries.startHome())
        EditorEntries.pickPhoto(editor)
        val entry = EditorEntries.save(editor)
        val folder = File(LocalFileHelper.getDiaryDirectoryPath(entry.uuid, false))
        assertEquals("Pic_0", entry.picNames)
        // The folder holds only the content file and the one picture.
        assertEquals(setOf("DiaryContent", "Pic_0"), folder.list()!!.toSet())
        // the import's copies are gone from the cache
        assertEquals(emptyList<String>(), File(RuntimeEnvironment.getApplication().cacheDir, "diaryTeltaDorDir").list()?.toList().orEmpty())

        val wall = openWall()
        val photo = File(folder, "Pic_0").path
        assertEquals(listOf(photo), wall.adapter.items.filter { it.type == 1 }.map { it.photoUrl })
        // a tap on its card opens the media preview on it
        val grid = wall.findViewById<RecyclerView>(R.id.content_area)
        (0 until grid.childCount).map { grid.getChildViewHolder(grid.getChildAt(it)) }.filterIsInstance<PhotoViewHolder>().single().card.performClick()
        val started = shadowOf(wall).nextStartedActivity
        assertEquals(MediaPreviewActivity::class.java.name, started.component!!.className)
        // The position is 0 because the only photo is first in the preview's list.
        assertEquals(0, started.getIntExtra("extra_pos", -1))
        // The preview's items travel through the static sharedList. The picture path fills both
        // path fields, and the entry's row id is the last field.
        assertEquals(listOf(PreviewItem(0, photo, photo, entry.id!!)), app.util4.AppUtils.sharedList)
    }
}
