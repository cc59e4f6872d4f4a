package com.lp.diary.time.lock.feature.photowall

import android.content.Intent
import com.lp.diary.time.lock.feature.home.HomeDiaries
import com.lp.diary.time.lock.feature.home.HomeDiaries.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** PhotoWallActivity over the three saved entries: the one photo, dated with its entry. */
@RunWith(RobolectricTestRunner::class)
class PhotoWallActivityTest {

    @Test
    fun theWallShowsTheOnePhoto() {
        val photo = HomeDiaries.saveThree()
        // As the charts tab's gallery card starts it.
        val intent = Intent(RuntimeEnvironment.getApplication(), PhotoWallActivity::class.java)
        val activity = Robolectric.buildActivity(PhotoWallActivity::class.java, intent).setup().get()
        idleUntil({ "the photos, listed " + activity.adapter.items.map { it.photoUrl } }) {
            activity.adapter.items.any { it.type == 1 }
        }
        val photos = activity.adapter.items.filter { it.type == 1 }
        assertEquals(listOf(photo.absolutePath), photos.map { it.photoUrl })
        assertEquals(HomeDiaries.RUN, photos.single().diaryId)
        assertEquals(HomeDiaries.yesterday, photos.single().photoDate)
    }
}
