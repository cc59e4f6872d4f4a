package com.lp.diary.time.lock.feature.summary

import android.content.Intent
import android.view.View
import com.dylanc.longan.ActivityStackProvider
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.editor.EditorEntries
import org.junit.After
import org.robolectric.Shadows.shadowOf
import com.lp.diary.time.lock.feature.home.HomeDiaries
import com.lp.diary.time.lock.feature.home.HomeDiaries.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * SummaryActivity over the three saved entries: the top tag, then the mood donut, its largest slice
 * the happy mood's two entries; over an entry made in the editor, its share reaches the share sheet.
 */
@RunWith(RobolectricTestRunner::class)
class SummaryActivityTest {

    @After
    fun closeScreens() {
        EditorEntries.closeAll()
        HomeDiaries.closeHomes()
        // the share made FileProvider keep this test's data folders as its roots
        com.lp.diary.time.lock.ProcessState.freshFileProvider()
    }

    /** As the charts tab's summary card starts it; waits until its summary is bound. */
    private fun openSummary(): SummaryActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), SummaryActivity::class.java)
        val activity = EditorEntries.start(SummaryActivity::class.java, intent)
        idleUntil({ "the summary bound" }) { activity.binding.textTen.text.isNotEmpty() && activity.binding.textFour.text.isNotEmpty() }
        return activity
    }

    @Test
    fun theTopTagAndTheMoodDonutCountTheEntries() {
        HomeDiaries.saveThree()
        val activity = openSummary()
        val binding = activity.binding
        // The summary is bound once the year's entries are loaded: the weather donut first (no weather saved).
        assertEquals("0", binding.textFour.text.toString())
        // The most used tag, counted over the entries: Work, on two of them.
        assertEquals("Work", binding.textNine.text.toString())
        assertEquals(activity.getString(com.lp.diary.time.lock.R.string.string_13098d, "2"), binding.textEight.text.toString())

        binding.headerRow.performClick()
        idleUntil({ "the mood donut, largest " + binding.textFour.text }) { binding.textFour.text.toString() == "2" }
        assertEquals(false, activity.showWeather)
        assertEquals(View.VISIBLE, binding.selectedMoodBg.visibility)
    }

    @Test
    fun theShareButtonReachesTheShareSheetWithTheSummaryImage() {
        HomeDiaries.startApp()
        // the share sheet opens over the top activity, which the app's activity stack records
        Robolectric.setupContentProvider(ActivityStackProvider::class.java)
        val editor = EditorEntries.write(HomeDiaries.startHome())
        EditorEntries.body(editor)!!.setText("Low tide")
        EditorEntries.save(editor)
        val activity = openSummary()
        activity.binding.iconEight.performClick()
        // the image is written, the progress goes, and the choice of saving or sharing it comes
        val share = { activity.window.decorView.findViewById<View>(R.id.text_extra_right) }
        idleUntil({ "the save or share choice" }) { share()?.isShown == true }
        assertEquals(false, activity.loadingDialog!!.isAdded)
        share()!!.performClick()
        val sheet = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, sheet.action)
        val sent = sheet.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/*", sent.type)
        // the one image the export wrote
        val written = java.io.File(RuntimeEnvironment.getApplication().cacheDir, "bmpShareDir").list()!!.single()
        assertEquals(written, sent.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.lastPathSegment)
    }
}
