package com.lp.diary.time.lock.feature.sync

import app.bridge2.DiaryRepository
import app.feature.AppBridge
import com.lp.diary.time.lock.LocalWebDavServer
import com.lp.diary.time.lock.ProcessState
import com.lp.diary.time.lock.savedEntry
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Sync back: after a pass put the entry on lighttpd's WebDAV, another device edits it there (a new
 * body package and a newer record in the index bucket, in the formats the app writes); the next
 * pass brings the edit into the local entry.
 */
@RunWith(RobolectricTestRunner::class)
class SyncBackFromServerTest {
    private val webdav = LocalWebDavServer()

    @Before
    fun startServer() = webdav.start()

    @After
    fun stopServer() = webdav.stop()

    @Test
    fun anEditMadeOnTheServerCopyReachesTheLocalEntry() {
        ProcessState.freshWorkManager()
        AppBridge.getDatabase().openHelper.writableDatabase.delete("Diary", null, null)
        ProcessState.onlyBuiltInMoods()
        val uuid = savedEntry().uuid
        val dao = AppBridge.getDatabase().diaryDao()
        webdav.chosenAsDrive()
        runSyncPass()

        // the other device: the body package rewritten with the new text, under its new MD5 name
        val dir = File(webdav.docroot, "MomentJournal_CloudData")
        val body = dir.walkTopDown().single { it.isFile && it.name.startsWith("D_${uuid.take(8)}-") }
        val zipped = ByteArrayOutputStream()
        ZipOutputStream(zipped).use { out ->
            ZipInputStream(body.inputStream()).use { zip ->
                generateSequence { zip.nextEntry }.forEach { e ->
                    val bytes = zip.readBytes()
                    out.putNextEntry(ZipEntry(e.name))
                    out.write(if (e.name.endsWith("DiaryContent")) String(bytes).replace("Harbour walk", "Harbour at night").toByteArray() else bytes)
                    out.closeEntry()
                }
            }
        }
        body.delete()
        File(dir, "D_${uuid.take(8)}-${OtherDevice.md5(zipped.toByteArray())}").writeBytes(zipped.toByteArray())
        // and its record in the index bucket raised
        OtherDevice.raiseIndexRecord(dir)

        runSyncPass()
        val synced = DiaryRepository.findByUuid(dao, uuid).single()
        assertEquals("Harbour at night", synced.title)
        // the body's revision is the server's, not this device's metadata time
        assertEquals(2_000_000L, synced.lastUpdateTime)
    }
}
