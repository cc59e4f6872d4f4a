package com.lp.diary.time.lock.feature.sync

import android.os.Looper
import androidx.work.WorkManager
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.MessageDigest
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import org.junit.Assert.assertNotNull
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A sync pass as the app enqueues it, run until the unique sync work has finished (for at most 2 minutes). */
fun runSyncPass() {
    assertNotNull("sync work was not enqueued", CloudSyncScheduler.syncAll(""))
    val work = WorkManager.getInstance(RuntimeEnvironment.getApplication())
    val deadline = System.currentTimeMillis() + 120_000
    while (System.currentTimeMillis() < deadline &&
        work.getWorkInfosForUniqueWork("DIARY_SYNC_WORK_ID").get().any { !it.state.isFinished }) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(50)
    }
}

/** What another device writes into the server's sync folder, in the formats the app writes. */
object OtherDevice {
    /** The MD5 the app names the server's files by. */
    fun md5(bytes: ByteArray) = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }

    /** The entry's record in the index bucket in [dir] raised: body and metadata changed later than this device's. */
    fun raiseIndexRecord(dir: File) {
        val bucket = dir.walkTopDown().single { it.isFile && it.name.startsWith("SyncInfoBucket_") }
        val json = String(GZIPInputStream(bucket.inputStream()).readBytes())
            .replace("\"bodyUpdatedAt\":1000000", "\"bodyUpdatedAt\":2000000").replace("\"updatedAt\":0", "\"updatedAt\":2000000")
        val gz = ByteArrayOutputStream().also { o -> GZIPOutputStream(o).use { it.write(json.toByteArray()) } }.toByteArray()
        bucket.delete()
        File(dir, bucket.name.substringBefore('-') + "-" + md5(gz) + ".json.gz").writeBytes(gz)
    }
}
