/*
 * Counts the stored moods, opens CustomMoodCreateActivity, types a name and taps the top bar's
 * sure button. It then accepts the premium prompt and checks three things: PerActivity was
 * started, the editor is still open, and the mood count has not changed. Database reads run on a
 * new single-thread executor, and the test blocks on get() for the result.
 */
package com.lp.diary.time.lock.feature.mood

import com.lp.diary.time.lock.waitFor
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.feature.AppBridge
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.list.PerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.Executors

/** The custom mood screen's save (the top bar's sure button): a free user gets the premium prompt and nothing is stored. */
@RunWith(RobolectricTestRunner::class)
class CustomMoodSaveButtonTest {

    @Test
    fun aFreeUserSavingANewMoodIsOfferedTheStoreAndNothingIsStored() {
        val dao = AppBridge.getDatabase().moodDataAccess()
        // Read off the main thread and awaited. The same read at the end must return the same
        // count, which shows no row was added.
        val before = Executors.newSingleThreadExecutor().submit<Int> { dao.loadAllMoods().size }.get()
        val activity = Robolectric.buildActivity(CustomMoodCreateActivity::class.java).setup().get()
        activity.findViewById<EditText>(2131362452).setText("Sleepy")
        activity.findViewById<View>(R.id.sure_button).performClick()

        // The prompt can appear after background work, so it is polled for.
        waitFor("the premium prompt") { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The prompt's positive button starts PerActivity.
        assertEquals(PerActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertFalse(activity.isFinishing)
        assertEquals(before, Executors.newSingleThreadExecutor().submit<Int> { dao.loadAllMoods().size }.get())
    }
}
