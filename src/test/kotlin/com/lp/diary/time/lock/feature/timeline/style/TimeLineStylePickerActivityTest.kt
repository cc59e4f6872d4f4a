package com.lp.diary.time.lock.feature.timeline.style

import android.os.Looper
import android.widget.TextView
import app.background.CustomHomeBg
import app.common2.PrefsStore
import app.theme2.ThemeVariant
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.waitFor
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The timeline picture switch with its sample card: the card is a timeline card, the switch stores the choice. */
@RunWith(RobolectricTestRunner::class)
class TimeLineStylePickerActivityTest {

    /** The choice lives in a process-wide field: later tests start from the default again. */
    @After
    fun restoreDefault() = CustomHomeBg.setWithPic(true)

    @Test
    fun theSampleCardShowsAndPicturesTurnedOffAreStored() {
        CustomHomeBg.setWithPic(true)
        val controller = Robolectric.buildActivity(TimeLineStylePickerActivity::class.java).setup()
        val screen = controller.get()
        val card = screen.binder.myLyDiaryListitem.root
        assertEquals("Your thoughts\nYour feelings\nYour story\n", card.findViewById<TextView>(R.id.diary_content).text.toString())
        assertTrue(screen.binder.switcherShowPicture.isChecked)

        screen.binder.switcherShowPicture.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // the timeline cards read this flag when they bind (TimelinePreviewHolder: isShowImages)
        assertFalse(CustomHomeBg.isWithPic)
        assertFalse(PrefsStore.getInstance().getBoolean("TIMELINE_WITH_PIC", true))
        controller.pause().stop().destroy()
    }

    /** Glide answers on the main thread, so a synchronous refresh asked there must not wait for it; the picture loads after. */
    @Test
    fun aSynchronousRefreshOnTheMainThreadDoesNotWaitForGlide() {
        val controller = Robolectric.buildActivity(TimeLineStylePickerActivity::class.java).setup()
        val bgView = controller.get().binder.bgView
        val started = System.currentTimeMillis()
        bgView.refreshBg(ThemeVariant(0).backgroundPanel, true)
        assertTrue(System.currentTimeMillis() - started < 5_000)
        waitFor("the autumn picture", step = Duration.ofMillis(100)) { bgView.bgBitmap != null }
        controller.pause().stop().destroy()
    }
}
