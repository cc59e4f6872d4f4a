package com.lp.diary.time.lock.feature.summary

import android.content.Intent
import android.view.View
import com.lp.diary.time.lock.feature.home.HomeDiaries
import com.lp.diary.time.lock.feature.home.HomeDiaries.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** SummaryActivity over the three saved entries: the top tag, then the mood donut, its largest slice the happy mood's two entries. */
@RunWith(RobolectricTestRunner::class)
class SummaryActivityTest {

    @Test
    fun theTopTagAndTheMoodDonutCountTheEntries() {
        HomeDiaries.saveThree()
        // As the charts tab's summary card starts it.
        val intent = Intent(RuntimeEnvironment.getApplication(), SummaryActivity::class.java)
        val activity = Robolectric.buildActivity(SummaryActivity::class.java, intent).setup().get()
        val binding = activity.binding
        // The summary is bound once the year's entries are loaded: the weather donut first (no weather saved).
        idleUntil({ "the summary bound" }) { binding.textTen.text.isNotEmpty() && binding.textFour.text.isNotEmpty() }
        assertEquals("0", binding.textFour.text.toString())
        // The most used tag, counted over the entries: Work, on two of them.
        assertEquals("Work", binding.textNine.text.toString())
        assertEquals(activity.getString(com.lp.diary.time.lock.R.string.string_13098d, "2"), binding.textEight.text.toString())

        binding.headerRow.performClick()
        idleUntil({ "the mood donut, largest " + binding.textFour.text }) { binding.textFour.text.toString() == "2" }
        assertEquals(false, activity.showWeather)
        assertEquals(View.VISIBLE, binding.selectedMoodBg.visibility)
    }
}
