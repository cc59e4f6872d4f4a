package com.lp.diary.time.lock.feature.home

import android.content.Intent
import com.lp.diary.time.lock.activity.LaunchActivity
import com.lp.diary.time.lock.application.LockTimeApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * HomeActivity's lock check (LockTimeApplication.shouldShowLock): reached before the app's start-up
 * work has run, as when the system brings a shortcut straight to it, it hands over to
 * LaunchActivity, which starts the app and its lock, and closes; a data-management request goes along.
 */
@RunWith(RobolectricTestRunner::class)
class HomeActivityLockTest {
    private var started = LockTimeApplication.appInitialized

    @After
    fun restore() {
        LockTimeApplication.appInitialized = started
    }

    @Test
    fun beforeTheStartUpHomeHandsOverToTheLaunchScreen() {
        // A new process: LaunchActivity's start-up task (initCloudDrive) has not run.
        LockTimeApplication.appInitialized = false
        val intent = Intent(RuntimeEnvironment.getApplication(), HomeActivity::class.java)
            .putExtra("extra_open_data_management", true)
        // Only onCreate: Android goes no further with an activity that finishes there.
        val home = Robolectric.buildActivity(HomeActivity::class.java, intent).create().get()

        val next = shadowOf(home).nextStartedActivity
        assertEquals(LaunchActivity::class.java.name, next.component!!.className)
        assertEquals("com.lp.diary.time.lock.action.BACKUP_DIARY", next.action)
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        assertTrue(home.isFinishing)
    }
}
