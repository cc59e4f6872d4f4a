package com.lp.diary.time.lock.feature.sync

import app.feature.AppBridge
import app.teltador.SwitchCallback
import app.webdav.WebDAVAccountInfo
import com.lp.common.cloud.data.webdav.DriveType
import com.lp.diary.time.lock.LocalWebDavServer
import com.lp.diary.time.lock.ProcessState
import com.lp.diary.time.lock.data.cloud.CloudDriveManager
import com.lp.diary.time.lock.savedEntry
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Another WebDAV account in the same process: the drive built for the new account starts from a
 * fresh root folder (not the one cached for the first server), so the next pass creates it there.
 */
@RunWith(RobolectricTestRunner::class)
class WebDavAccountChangeTest {
    private val first = LocalWebDavServer()
    private val second = LocalWebDavServer()

    @After
    fun stopServers() {
        first.stop()
        second.stop()
    }

    /** The account dialog's save, then the drive made for it as the next tap on the WebDAV card makes it. */
    private fun signIn(server: LocalWebDavServer) {
        SwitchCallback(27).invoke(WebDAVAccountInfo("diary", "secret", "http://127.0.0.1:${server.port}/"))
        assertNotNull(CloudDriveManager.change2NewDrive(DriveType.WEBDAV))
    }

    private fun bodiesOn(server: LocalWebDavServer, uuid: String) = server.docroot.walkTopDown()
        .filter { it.isFile && it.relativeTo(server.docroot).path.startsWith("MomentJournal_CloudData/D_${uuid.take(8)}-") }.toList()

    @Test
    fun theNextPassAfterAnAccountChangePutsTheEntryOnTheNewServer() {
        first.start()
        second.start()
        ProcessState.freshWorkManager()
        AppBridge.getDatabase().openHelper.writableDatabase.delete("Diary", null, null)
        ProcessState.onlyBuiltInMoods()
        ProcessState.freshPrefs()
        ProcessState.freshCloud()
        val uuid = savedEntry().uuid

        signIn(first)
        runSyncPass()
        assertTrue("entry not on the first server", bodiesOn(first, uuid).isNotEmpty())

        signIn(second)
        runSyncPass()
        assertTrue("entry not on the second server: " + second.docroot.walkTopDown().toList(), bodiesOn(second, uuid).isNotEmpty())
    }
}
