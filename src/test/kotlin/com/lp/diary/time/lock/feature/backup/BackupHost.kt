package com.lp.diary.time.lock.feature.backup

import android.os.Looper
import android.os.PowerManager
import app.backup2.LocalBackupManager
import app.diary.sync.BackupRestorer
import com.lp.diary.time.lock.ProcessState
import java.time.Duration
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowStatFs

/** The host the local backup and restore run on, as a new process of the app meets it. */
object BackupHost {
    fun freshProcess() {
        val app = RuntimeEnvironment.getApplication()
        // WorkManager as its initializer sets it up (its own instance: an earlier test's application made another)
        ProcessState.freshWorkManager()
        // no backup operation in memory or restored yet, no stop or cancel under way
        ProcessState.neverSet(LocalBackupManager.stateLiveData)
        LocalBackupManager.restored = false
        LocalBackupManager.stopping = false
        LocalBackupManager.cancelled = false
        BackupRestorer.restoring = false
        BackupRestorer.cancelled = false
        // free space, and the app may run in the background (no battery-saver guide)
        ShadowStatFs.registerStats(app.dataDir.path, 1_000_000, 500_000, 500_000)
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
    }
}

/** A test of BackupActivity on a fresh [BackupHost]. */
abstract class BackupScreenTest {
    protected val app get() = RuntimeEnvironment.getApplication()

    /** Closed after the test: a live one keeps observing the process-wide backup state. */
    protected var screen: ActivityController<BackupActivity>? = null

    @Before
    fun freshProcess() = BackupHost.freshProcess()

    @After
    fun closeScreen() {
        screen?.pause()?.stop()?.destroy()
    }

    /** Runs the main looper, 100 ms of its clock at a time, until [done] holds, for at most 60 s. */
    protected fun idleUntil(what: String, done: () -> Boolean) = com.lp.diary.time.lock.waitFor(what, 60_000, Duration.ofMillis(100), done)
}
