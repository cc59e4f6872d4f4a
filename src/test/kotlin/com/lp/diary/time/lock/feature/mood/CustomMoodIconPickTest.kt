package com.lp.diary.time.lock.feature.mood

import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import app.databinding.MoodSelectorBinding
import com.google.android.material.card.MaterialCardView
import com.lp.diary.time.lock.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The custom mood screen's icon grid (a tapped icon becomes the mood's icon and its card is marked) and score bar. */
@RunWith(RobolectricTestRunner::class)
class CustomMoodIconPickTest {

    @Test
    fun aTappedIconIsSelectedAndMarked() {
        // as the mood manager's add button opens it (OpenMoodEditorJob)
        val intent = Intent(RuntimeEnvironment.getApplication(), CustomMoodCreateActivity::class.java).putExtra("extra_from_manage", true)
        val screen = Robolectric.buildActivity(CustomMoodCreateActivity::class.java, intent).setup()
        val activity = screen.get()
        val card = { i: Int -> activity.binder.rvIcons.findViewHolderForAdapterPosition(i)?.itemView as MaterialCardView? }
        waitFor("the icon grid") { card(2) != null }

        card(2)!!.performClick()
        waitFor({ "the third icon picked, picked: " + activity.selectedIcon?.fileName }) { activity.selectedIcon?.fileName == "line_core_mood_3" }
        waitFor("the marks moved") { card(2)!!.strokeWidth > 0 && card(0)!!.strokeWidth == 0 }
        assertEquals(2, activity.iconAdapter.selectedIndex)
        screen.pause().stop().destroy()
    }

    /** A tap on the score bar's right end moves the thumb there and gives the mood the top score. */
    @Test
    fun aTapOnTheScoreBarSetsTheScore() {
        val screen = Robolectric.buildActivity(CustomMoodCreateActivity::class.java).setup()
        val activity = screen.get()
        val bar = (activity.binder.moodScoreSelector.mViewBinding as MoodSelectorBinding).seekBar
        waitFor("the score bar laid out") { bar.width > 0 }
        bar.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, bar.width - 1f, bar.height / 2f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(1.5f, activity.moodScore)
        screen.pause().stop().destroy()
    }
}
