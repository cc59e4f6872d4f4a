package com.lp.diary.time.lock.feature.sync

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.work.WorkManager
import com.lp.diary.time.lock.LocalWebDavServer
import com.lp.diary.time.lock.ProcessState
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.savedEntry
import com.lp.diary.time.lock.feature.home.HomeActivity
import com.lp.diary.time.lock.feature.home.HomeDiaries
import com.lp.diary.time.lock.waitFor
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Sync failures as the home screen shows them: a pass against lighttpd's WebDAV that can't bring an
 * entry back ends with the sync bar's error; its details button lists the entry and the reason in
 * SyncErrorHelpActivity.
 */
@RunWith(RobolectricTestRunner::class)
class SyncErrorListTest {
    private val webdav = LocalWebDavServer()

    @Before
    fun startServer() = webdav.start()

    /** The screens opened here, closed after the test: live ones keep observing the process-wide state (later tests' dialogs). */
    private val screens = mutableListOf<ActivityController<*>>()

    @After
    fun stopServer() {
        screens.forEach { it.pause().stop().destroy() }
        webdav.stop()
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** A pass as the app enqueues it, run to its end. */
    private fun syncPass() {
        val id = CloudSyncScheduler.syncAll("") ?: return fail("sync work was not enqueued")
        val work = WorkManager.getInstance(RuntimeEnvironment.getApplication())
        waitFor({ "the sync pass" }) { work.getWorkInfosByTag("sync_observer:$id").get().let { it.isNotEmpty() && it.all { w -> w.state.isFinished } } }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun anEntryTheServerCannotGiveBackIsListedWithItsReason() {
        val app = RuntimeEnvironment.getApplication()
        ProcessState.freshWorkManager()
        HomeDiaries.startApp()
        ProcessState.onlyBuiltInMoods()
        val uuid = savedEntry(uuid = "c0ffee00-1111-2222-3333-444455556666").uuid
        webdav.chosenAsDrive()
        syncPass()

        // another device raised the entry's record in the index, but its new body never reached the server
        val dir = File(webdav.docroot, "MomentJournal_CloudData")
        dir.walkTopDown().single { it.isFile && it.name.startsWith("D_${uuid.take(8)}-") }.delete()
        OtherDevice.raiseIndexRecord(dir)

        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().also { screens += it }.get()
        syncPass()
        // the home sync bar: the failure title and one entry counted
        val bar = home.viewModel.syncBar!!
        assertTrue(texts(bar).toString(), texts(bar).containsAll(listOf(
            app.getString(R.string.sync_merge_conflict_title), app.getString(R.string.sync_conflict_rows_modified_f, 1))))
        // tap the bar, then its details button
        (bar.getChildAt(1)).performClick()
        val details = bar.findViewById<View>(R.id.conflict_sync_bar_action)
        assertTrue(details.isShown)
        details.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(home).nextStartedActivity
        assertEquals(SyncErrorHelpActivity::class.java.name, started?.component?.className)
        val help = Robolectric.buildActivity(SyncErrorHelpActivity::class.java, started).setup().also { screens += it }.get()
        shadowOf(Looper.getMainLooper()).idle()
        val shown = texts(help.window.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf(uuid, app.getString(R.string.diary_sync_failed), app.getString(R.string.diary_sync_solution_default))))
    }
}
