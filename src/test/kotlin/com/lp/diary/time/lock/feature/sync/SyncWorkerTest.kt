package com.lp.diary.time.lock.feature.sync

import com.lp.diary.time.lock.LocalWebDavServer
import android.os.Looper
import com.lp.diary.time.lock.ProcessState
import com.lp.diary.time.lock.savedEntry
import app.feature.AppBridge
import com.lp.diary.time.lock.data.cloud.CloudDriveManager
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** One sync pass, enqueued as the app enqueues it, against lighttpd's WebDAV on this machine. */
@RunWith(RobolectricTestRunner::class)
class SyncWorkerTest {
    private val webdav = LocalWebDavServer()
    private val docroot get() = webdav.docroot

    @Before
    fun startServer() = webdav.start()

    @After
    fun stopServer() {
        webdav.stop()
    }

    @Test
    fun aSyncPassPutsTheSavedEntryOnTheWebDavServer() {
        ProcessState.freshWorkManager()
        // the app keeps one database per process: start from no entries, as a fresh install does
        AppBridge.getDatabase().openHelper.writableDatabase.delete("Diary", null, null)
        // and only the built-in moods (other tests add their own, some in states the cloud index refuses)
        ProcessState.onlyBuiltInMoods()
        val uuid = savedEntry().uuid

        // the WebDAV account as the settings store it, then the drive chosen
        assertNotNull(webdav.chosenAsDrive())

        runSyncPass()
        shadowOf(Looper.getMainLooper()).idle()

        val onServer = docroot.walkTopDown().filter { it.isFile }.map { it.relativeTo(docroot).path }.toList()
        // the index of the entries and the entry's body package ("D_" + the first 8 characters of its uuid)
        assertTrue("no index on the server: $onServer", onServer.any { it.startsWith("MomentJournal_CloudData/SyncInfoList-") })
        assertTrue("entry not on the server: $onServer", onServer.any { it.startsWith("MomentJournal_CloudData/D_${uuid.take(8)}-") })
    }

    @Test
    fun anEntrysFilesDeletedTwiceAreNotAskedForAgain() {
        ProcessState.freshWorkManager()
        AppBridge.getDatabase().openHelper.writableDatabase.delete("Diary", null, null)
        ProcessState.onlyBuiltInMoods()
        val prefix = "D_" + savedEntry().uuid.take(8)
        assertNotNull(webdav.chosenAsDrive())
        runSyncPass()
        shadowOf(Looper.getMainLooper()).idle()

        // the listing as a pass caches it; a file deleted leaves it, so the second delete finds nothing to send
        CloudDriveManager.reCacheAllList()
        repeat(2) { CloudDriveManager.deleteTargetFileInRootStartWithNameIfCacheExistOrThrow(prefix) }
        assertTrue(docroot.walkTopDown().none { it.isFile && it.name.startsWith(prefix) })
    }
}
