package com.lp.diary.time.lock.feature.backup

import com.lp.diary.time.lock.LocalWebDavServer
import android.Manifest
import android.os.Looper
import android.os.PowerManager
import android.view.View
import android.widget.TextView
import app.cloud.WebDavConfigHolder
import com.lp.diary.time.lock.ProcessState
import app.feature.AppBridge
import app.webdav.WebDAVAccountInfo
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.savedEntry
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

/** The WebDAV card of the backup screen: the account dialog signs in to lighttpd's WebDAV here, the next tap syncs. */
@RunWith(RobolectricTestRunner::class)
class WebDavSignInTest {
    private val webdav = LocalWebDavServer()
    private val docroot get() = webdav.docroot
    private val port get() = webdav.port

    @Before
    fun startServer() = webdav.start()

    /** The screen opened here: a live one keeps observing the process-wide backup and cloud state. */
    private var screen: ActivityController<BackupActivity>? = null

    @After
    fun stopServer() {
        screen?.pause()?.stop()?.destroy()
        webdav.stop()
    }

    private fun waitFor(what: () -> String, condition: () -> Boolean) = com.lp.diary.time.lock.waitFor(what, 120_000, condition = condition)

    @Test
    fun theAccountDialogSignsInAndTheNextTapSyncsTheEntry() {
        val app = RuntimeEnvironment.getApplication()
        // the host: WorkManager as its initializer sets it up, notifications allowed, no battery-saver guide
        ProcessState.freshWorkManager()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        WebDavConfigHolder.cachedConfig = null
        // a new process: the settings of this application (no account), no config update still pending
        ProcessState.freshPrefs()
        ProcessState.freshCloud()
        AppBridge.getDatabase().openHelper.writableDatabase.delete("Diary", null, null)
        val uuid = savedEntry().uuid

        val activity = Robolectric.buildActivity(BackupActivity::class.java).setup().also { screen = it }.get()
        val decor = activity.window.decorView
        // no account yet: the WebDAV card opens the account dialog
        activity.binder.webdavCard.performClick()
        waitFor({ "the WebDAV account dialog" }) { decor.findViewById<View>(R.id.urlEditText) != null }
        decor.findViewById<TextView>(R.id.urlEditText).text = "http://127.0.0.1:$port/"
        decor.findViewById<TextView>(R.id.userEditText).text = "diary"
        decor.findViewById<TextView>(R.id.nameEditText).text = "secret"
        decor.findViewById<View>(R.id.tv_find_file).performClick()
        waitFor({ "the signed-in state" }) { activity.binder.webdavLogoutCard.visibility == View.VISIBLE }
        // the account as stored: read back from the settings, each value in its field
        WebDavConfigHolder.cachedConfig = null
        assertEquals(WebDAVAccountInfo("diary", "secret", "http://127.0.0.1:$port/"), WebDavConfigHolder.getWebDavConfig())

        // signed in: the same card now checks the login and syncs
        activity.binder.webdavCard.performClick()
        val prefix = "MomentJournal_CloudData/D_${uuid.take(8)}-"
        waitFor({ "the entry on the server: " + docroot.walkTopDown().toList() }) {
            docroot.walkTopDown().any { it.isFile && it.relativeTo(docroot).path.startsWith(prefix) }
        }
    }
}
