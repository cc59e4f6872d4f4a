/*
 * Opens the timeline design screen to check two style controls against process-wide state. Turning
 * the picture switch off writes CustomHomeBg and the TIMELINE_WITH_PIC preference, and a reopened
 * screen shows it off. Dragging the line-spacing slider changes the preview card but stores
 * nothing, and the prompt that follows starts PerActivity. restoreDefaults() puts both values back
 * after each test, because they outlive the activity.
 */
package com.lp.diary.time.lock.feature.timeline.style

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.appcompat.app.AlertDialog
import app.background.CustomHomeBg
import app.common2.PrefsStore
import com.litao.slider.NiftySlider
import com.lp.common.uimodule.switcher.SwitchButton
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.list.PerActivity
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
import org.robolectric.shadows.ShadowDialog

/**
 * Each test opens a fresh activity; only CustomHomeBg and the preferences carry over between them.
 */
@RunWith(RobolectricTestRunner::class)
class TimeLineDesignActivityTest {

    /** The style lives in process-wide fields: later tests start from the defaults again. */
    @After
    fun restoreDefaults() {
        CustomHomeBg.setWithPic(true)
        CustomHomeBg.setLineSpace(CustomHomeBg.defaultLineSpace, false)
    }

    /**
     * Builds the activity and takes it through its setup lifecycle (create, start, resume).
     */
    private fun open() = Robolectric.buildActivity(TimeLineDesignActivity::class.java).setup().get()

    @Test
    fun picturesTurnedOffAreStoredForTheTimelineAndShownOffWhenReopened() {
        val screen = open()
        // the Layout tab holds the display switches
        screen.binder.descriptionText.performClick()
        // The switch is looked up only after the Layout tab is opened, so the checks below see it
        // shown.
        val pictures = screen.findViewById<SwitchButton>(R.id.time_title_switch)
        assertTrue(pictures.isShown && pictures.isChecked)
        pictures.performClick()
        // Advances the main looper clock by one second so that work posted or delayed by the click
        // runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        // the timeline cards read this flag when they bind (TimelinePreviewHolder: isShowImages)
        assertFalse(CustomHomeBg.isWithPic)
        // true is the default here, so a missing key would fail this check; the key must be stored
        // as false.
        assertFalse(PrefsStore.getInstance().getBoolean("TIMELINE_WITH_PIC", true))
        // A second, new activity reads the stored value, which shows the choice outlives the
        // screen that made it.
        assertFalse(open().findViewById<SwitchButton>(R.id.time_title_switch).isChecked)
    }

    @Test
    fun aFreeUsersLineSpacingShowsInThePreviewOnlyAndOffersPremium() {
        val screen = open()
        val slider = screen.findViewById<NiftySlider>(R.id.progressbar_line_space)
        // Touches land at the slider's vertical middle.
        val y = slider.height / 2f
        val t = SystemClock.uptimeMillis()
        // A down at 20%, a move to 60% and an up at 90% of the width make one drag to the right.
        // All three events share the same timestamp t.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 0.2f, MotionEvent.ACTION_MOVE to 0.6f, MotionEvent.ACTION_UP to 0.9f)) {
            slider.dispatchTouchEvent(MotionEvent.obtain(t, t, action, slider.width * x, y, 0))
        }
        // Runs the work the drag posted before the stored state and the preview are read.
        shadowOf(Looper.getMainLooper()).idle()

        // the preview card takes the wider spacing, the stored style keeps none
        assertTrue(CustomHomeBg.lineSpace > CustomHomeBg.defaultLineSpace)
        // The preview text is the first child of the first child of the preview container. The
        // casts throw if that layout changes.
        val previewText = (screen.binder.previewPanel.container.getChildAt(0) as android.view.ViewGroup).getChildAt(0) as android.widget.TextView
        // The preview's extra line spacing must equal the new CustomHomeBg value, within 0.01.
        assertEquals(CustomHomeBg.lineSpace, previewText.lineSpacingExtra, 0.01f)
        // contains() is false only when no value was ever written under the key, so nothing was
        // saved for the timeline.
        assertFalse(PrefsStore.getInstance().contains("TIMELINE_LINE_SPACE"))
        // the prompt leads to the store
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The prompt's positive button starts PerActivity, read as the next activity the screen
        // started.
        assertEquals(PerActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }
}
