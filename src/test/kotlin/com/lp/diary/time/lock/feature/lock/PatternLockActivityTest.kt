/*
 * Drives PatternLockActivity in both of the modes chosen by its "is_setting" extra. It draws
 * patterns on the grid by dispatching touch events, then checks the tip text, the pattern and lock
 * flag kept by LockUtils, and whether the activity is finishing. PrefsStore's statics are cleared
 * before each test, so patterns and questions stored by an earlier test in this JVM are not seen.
 * Tests of the setting mode store security questions before opening, because without them that
 * screen closes at once. Each draw idles the main looper so the view's callbacks run before the
 * assertions.
 */
package com.lp.diary.time.lock.feature.lock

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import app.common2.PrefsStore
import app.lifecycle.task.LockUtils
import com.github.ihsg.patternlocker.PatternLockerView
import com.lp.diary.time.lock.application.LockTimeApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The pattern screen: setting a five-cell pattern and confirming it (is_setting=true), unlocking
 * with it and failing once (is_setting=false); and the rules it rests on: a first pattern needs
 * four cells, a confirmation that differs starts over.
 */
@RunWith(RobolectricTestRunner::class)
class PatternLockActivityTest {

    /**
     * Cells are numbered row by row over the 3 by 3 grid: 0, 3 and 6 run down the left column,
     * then 7 and 8 run along the bottom row.
     */
    private val five = listOf(0, 3, 6, 7, 8)

    @Before
    fun freshPreferences() {
        // Both statics are reset so that no object cached by an earlier test in this JVM is
        // reused.
        PrefsStore.instance = null
        PrefsStore.prefs = null
    }

    /** The two security questions, stored as SecurityQuestionsDialog stores them. */
    private fun storeSecurityQuestions() {
        // Called before putString because freshPreferences has left instance and prefs null.
        PrefsStore.getInstance()
        PrefsStore.putString("SECURITY_QUESTIONS", """[{"index":0,"answer":"a"},{"index":1,"answer":"b"}]""")
    }

    private fun open(setting: Boolean): PatternLockActivity {
        // true records a new pattern on settingPatternLocker; false checks the stored one on
        // patternLocker.
        val intent = Intent(LockTimeApplication.instance, PatternLockActivity::class.java).putExtra("is_setting", setting)
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // grid gets a real size for draw to divide.
        val activity = Robolectric.buildActivity(PatternLockActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /** A finger drawn over [cells] of the 3 by 3 grid, as the user draws it. */
    private fun PatternLockerView.draw(cells: List<Int>) {
        // The side of one cell: the shorter inner side divided by 3. A 900 by 900 view with no
        // padding gives 300.
        val step = minOf(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom) / 3f
        // The touch lands at the centre of the cell, with column cell % 3 and row cell / 3. With
        // step 300, cell 7 gives x = 300 + 150 = 450 and y = 600 + 150 = 750.
        fun event(action: Int, cell: Int) = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
            paddingLeft + step * (cell % 3) + step / 2, paddingTop + step * (cell / 3) + step / 2, 0).also { dispatchTouchEvent(it) }
        // Down on the first cell, a move through each later cell, then up on the last cell, so the
        // gesture ends where the path ends.
        event(MotionEvent.ACTION_DOWN, cells.first())
        cells.drop(1).forEach { event(MotionEvent.ACTION_MOVE, it) }
        event(MotionEvent.ACTION_UP, cells.last())
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aFiveCellPatternDrawnTwiceIsSavedAndTurnsTheLockOn() {
        storeSecurityQuestions()
        val activity = open(setting = true)
        // A valid first draw only records the pattern and changes the tip; the screen stays open
        // for the confirmation.
        activity.binder.settingPatternLocker.draw(five)
        assertEquals(activity.getString(2131952843), activity.binder.tipText.text.toString())
        assertFalse(activity.isFinishing)
        // The same cells drawn again confirm the pattern: it is stored, the lock is turned on and
        // the screen closes.
        activity.binder.settingPatternLocker.draw(five)
        assertEquals(five, LockUtils.loadPatternPassword())
        assertTrue(LockUtils.isLockEnabled())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun settingWithoutASecurityQuestionClosesAtOnce() {
        // freshPreferences left no security questions, so the setting screen is already finishing
        // once setup returns.
        assertTrue(open(setting = true).isFinishing)
    }

    @Test
    fun theStoredPatternUnlocks() {
        // Stored before the screen opens, so unlock mode has a pattern to compare against.
        LockUtils.savePatternPassword(five)
        val activity = open(setting = false)
        assertEquals(View.VISIBLE, activity.binder.patternLocker.visibility)
        activity.binder.patternLocker.draw(five)
        assertTrue(activity.isFinishing)
        // A matching draw finishes with RESULT_OK for the caller.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun aWrongPatternShowsTheErrorAndStaysLocked() {
        LockUtils.savePatternPassword(five)
        val activity = open(setting = false)
        // The mirror of the stored path: down the right column, then leftward along the bottom
        // row. It has the same length but a different order.
        activity.binder.patternLocker.draw(listOf(2, 5, 8, 7, 6))
        assertFalse(activity.isFinishing)
        assertTrue(activity.binder.patternLocker.h)
        // The error view is shown and holds the string compared below.
        assertEquals(View.VISIBLE, activity.binder.paperError.visibility)
        assertEquals(activity.getString(2131952844), activity.binder.paperError.text.toString())
    }

    @Test
    fun aFirstPatternOfThreeCellsIsRejected() {
        storeSecurityQuestions()
        val activity = open(setting = true)
        // Three cells is below the four a first pattern needs. Nothing is kept in savedPattern,
        // the tip changes and nothing is stored.
        activity.binder.settingPatternLocker.draw(listOf(0, 1, 2))
        assertTrue(activity.savedPattern.isEmpty())
        assertEquals(activity.getString(2131952842), activity.binder.tipText.text.toString())
        assertNull(LockUtils.loadPatternPassword())
    }

    @Test
    fun aConfirmationThatDiffersStartsOver() {
        storeSecurityQuestions()
        val activity = open(setting = true)
        activity.binder.settingPatternLocker.draw(five)
        // Four cells meet the minimum but differ from the first draw, so savedPattern is cleared
        // and setting starts over without finishing.
        activity.binder.settingPatternLocker.draw(listOf(0, 1, 2, 5))
        assertTrue(activity.savedPattern.isEmpty())
        assertEquals(activity.getString(2131952844), activity.binder.tipText.text.toString())
        assertNull(LockUtils.loadPatternPassword())
        assertFalse(activity.isFinishing)
    }
}
