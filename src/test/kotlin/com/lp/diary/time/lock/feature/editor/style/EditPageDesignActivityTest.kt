/*
 * Checks that after clickView is pressed on EditPageDesignActivity, a second, newly built instance
 * shows neither styleRadio3 nor styleRadio4 checked, so that state is read back from preferences.
 */
package com.lp.diary.time.lock.feature.editor.style

import app.common2.PrefsStore
import com.lp.diary.time.lock.ProcessState
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EditPageDesignActivityTest {

    @Before
    fun freshPreferences() {
        // Preferences are reset before PrefsStore's instance is fetched, so no earlier test's
        // values carry over.
        ProcessState.freshPrefs()
        PrefsStore.getInstance()
    }

    @Test
    fun aClearedBottomStyleStaysClearedWhenTheScreenIsOpenedAgain() {
        Robolectric.buildActivity(EditPageDesignActivity::class.java).setup().get().binder.clickView.performClick()
        val reopened = Robolectric.buildActivity(EditPageDesignActivity::class.java).setup().get()
        assertFalse(reopened.binder.styleRadio3.isChecked)
        assertFalse(reopened.binder.styleRadio4.isChecked)
    }
}
