/*
 * Checks the media preview screen under Robolectric. Two small files in the cache folder become a
 * photo item and a video item, and the activity starts on the first page. Moving the pager to the
 * second page must create a video page whose player holds that file's URI and is set to play when
 * ready. The main looper is idled after the page change so the pager attaches the page before the
 * test reads it.
 */
package com.lp.diary.time.lock.feature.preview

import android.content.Intent
import android.os.Looper
import androidx.media3.ui.PlayerView
import androidx.viewpager2.widget.ViewPager2
import app.util4.AppUtils
import com.lp.diary.time.lock.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MediaPreviewActivityTest {

    @Test
    fun swipingFromThePhotoReachesTheVideoWhichGetsAPlayerForItsFile() {
        val dir = RuntimeEnvironment.getApplication().cacheDir
        val photo = File(dir, "Img_1.jpg").apply { writeBytes(ByteArray(16)) }
        val video = File(dir, "Video_1.mp4").apply { writeBytes(ByteArray(16)) }
        // the screen takes its items from the shared holder and its start page from extra_pos
        AppUtils.sharedList = arrayListOf(PreviewItem(0, photo.path), PreviewItem(1, video.path))
        val intent = Intent(RuntimeEnvironment.getApplication(), MediaPreviewActivity::class.java).putExtra("extra_pos", 0)
        val activity = Robolectric.buildActivity(MediaPreviewActivity::class.java, intent).setup().get()
        val pager = activity.findViewById<ViewPager2>(R.id.preview_view_pager)
        assertEquals(2, pager.adapter!!.itemCount)
        assertEquals(0, pager.currentItem)

        // With smoothScroll false the pager jumps straight to page 1, so there is no scroll
        // animation to wait for.
        pager.setCurrentItem(1, false)
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails the test if no video page was created or more than one was.
        val page = activity.supportFragmentManager.fragments.filterIsInstance<MediaPreviewActivity.VideoPreviewFragment>().single()
        val player = (page.requireView() as PlayerView).player
        assertNotNull("the video page has no player", player)
        assertEquals(android.net.Uri.fromFile(video), player!!.currentMediaItem!!.localConfiguration!!.uri)
        assertEquals(true, player.playWhenReady)
    }
}
