/*
 * Starts RecordService the way the sound panel does, feeds it a fake microphone through
 * ShadowAudioRecord, then sends the stop command. It checks that the service stopped itself and
 * left one WAV file with only the fake signal in it. Recording runs on another thread, so after
 * stopping, the test polls RecordHelper's singleton state and idles the main looper between polls.
 * This lets work posted there run until the state is IDLE or ten seconds pass.
 * RecordService.recordConfig and the shadow's source are both static, so the source is cleared
 * after the test.
 */
package com.ns.yc.yccustomtextlib.edit.feature.sound.recorder

import android.content.Intent
import android.media.AudioFormat
import android.os.Looper
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord

@RunWith(RobolectricTestRunner::class)
class RecordServiceTest {

    @After
    fun releaseMicrophone() = ShadowAudioRecord.clearSource()

    @Test
    fun recordsIntoTheFileItIsStartedWithAndStops() {
        val app = RuntimeEnvironment.getApplication()
        // the microphone: a steady signal of 0x11 bytes, about as fast as a real one delivers it
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            // Each read sleeps 10 ms, fills exactly the requested range with 0x11 and reports the
            // whole size as read. The recorder gets a paced stream instead of a busy loop, and
            // every audio byte that lands in the file is known in advance.
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                Thread.sleep(10)
                audioData.fill(0x11, offsetInBytes, offsetInBytes + sizeInBytes)
                return sizeInBytes
            }
        })
        // the sound panel's configuration and file name (DispatchAdapter, startRecord)
        val dir = File(app.filesDir, "TempDataDir").apply { mkdirs() }
        RecordService.recordConfig = RecordConfig().setFormat(RecordConfig.RecordFormat.WAV).setSampleRate(16000)
            .setEncodingConfig(AudioFormat.ENCODING_PCM_16BIT).setRecordDir(dir.absolutePath)
        // The path lies inside the configured record directory and ends with the WAV extension, so
        // the final listing can expect this one name and nothing else.
        val path = dir.absolutePath + File.separator + "record_20260101_10_00_00" + RecordConfig.RecordFormat.WAV.extension
        val start = Intent(app, RecordService::class.java).putExtra("action_type", 1).putExtra("path", path)
        // action_type 1 with a path is the start command, and start id 1 is used here. The state
        // must already read RECORDING when startCommand returns.
        val service = Robolectric.buildService(RecordService::class.java, start).create().startCommand(0, 1)
        assertEquals(RecordHelper.RecordState.RECORDING, RecordHelper.getInstance().state)
        // At about 10 ms per read, 300 ms gives the recorder roughly 30 buffers of signal before
        // it is stopped.
        Thread.sleep(300)

        // the panel's stop button (SoundRecordActionHandler)
        service.withIntent(Intent(app, RecordService::class.java).putExtra("action_type", 2)).startCommand(0, 2)
        // Ten-second upper bound, so that a recorder that never returns to IDLE fails the
        // assertion below instead of hanging the run.
        val deadline = System.currentTimeMillis() + 10_000
        while (RecordHelper.getInstance().state != RecordHelper.RecordState.IDLE && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }

        assertEquals(RecordHelper.RecordState.IDLE, RecordHelper.getInstance().state)
        // isStoppedBySelf is true only if the service called stopSelf on its own once recording
        // ended.
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        val bytes = File(path).readBytes()
        // A WAV file has "RIFF" at byte 0 and "WAVE" at byte 8, and its header is 44 bytes long.
        assertEquals("RIFF", String(bytes, 0, 4, Charsets.US_ASCII))
        assertEquals("WAVE", String(bytes, 8, 4, Charsets.US_ASCII))
        // Every byte after the header must be the fake signal, and at least one must exist. For
        // example, a file of exactly 44 bytes fails with "no sound recorded".
        assertTrue("no sound recorded", bytes.size > 44 && bytes.drop(44).all { it == 0x11.toByte() })
        // no segment is left beside the result
        assertEquals(listOf(File(path).name), dir.list()!!.toList())
    }
}
