package com.ns.yc.yccustomtextlib.edit.feature.sound.recorder

import android.annotation.SuppressLint
import android.media.AudioRecord
import android.media.MediaRecorder
import android.media.audiofx.AutomaticGainControl
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.dispatch3.RecordingResultListener
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile

/**
 * The recorder behind RecordService. A recording is made of segments: each start or resume reads
 * the microphone (AudioRecord) on a worker thread into a new PCM segment, each pause ends one.
 * Stop joins the segments into the output file (a WAV file for RecordFormat.WAV), tells the merge
 * listener and then the result listener; cancel drops everything. Listeners are called on the
 * main thread.
 */
class RecordHelper private constructor() {

    enum class RecordState { IDLE, RECORDING, PAUSE, STOP, FINISH }

    @Volatile
    var state: RecordState = RecordState.IDLE
        private set

    var stateListener: RecordStateListener? = null
    var recordMergeListener: RecordMergeListener? = null
    var resultListener: RecordingResultListener? = null

    private val mainHandler = Handler(Looper.getMainLooper())
    private val segments = ArrayList<File>()
    private var resultFile: File? = null
    private var config: RecordConfig = RecordConfig()
    private var worker: Thread? = null

    @Volatile
    private var reading = false

    /** Starts a new recording into [path] with [config]; ignored unless the recorder is idle. */
    fun start(path: String?, config: RecordConfig) {
        if (state != RecordState.IDLE && state != RecordState.FINISH) {
            Log.w(TAG, "start ignored in state $state")
            return
        }
        if (path == null) {
            notifyError("no output file")
            return
        }
        this.config = config
        resultFile = File(path)
        segments.clear()
        startSegment()
    }

    fun pause() {
        if (state != RecordState.RECORDING) return
        stopReading()
        changeState(RecordState.PAUSE)
    }

    fun resume() {
        if (state != RecordState.PAUSE) return
        startSegment()
    }

    /** Ends the recording and writes the result file. */
    fun stop() {
        if (state == RecordState.IDLE || state == RecordState.FINISH) return
        stopReading()
        changeState(RecordState.STOP)
        val target = resultFile
        val parts = ArrayList(segments)
        segments.clear()
        Thread {
            val ok = target != null && merge(parts, target)
            parts.forEach { it.delete() }
            mainHandler.post {
                recordMergeListener?.onMergeComplete(ok, if (ok) target else null)
                if (ok && target != null) {
                    resultListener?.notifyRecordingFinished(target)
                } else {
                    stateListener?.onError("merge failed")
                }
                changeState(RecordState.FINISH)
                changeState(RecordState.IDLE)
            }
        }.start()
    }

    /** Drops the recording: no result is written. */
    fun cancel() {
        stopReading()
        segments.forEach { it.delete() }
        segments.clear()
        resultFile = null
        changeState(RecordState.IDLE)
    }

    @SuppressLint("MissingPermission")
    private fun startSegment() {
        val rate = config.sampleRate
        val minBuffer = AudioRecord.getMinBufferSize(rate, config.channelConfig, config.encodingConfig)
        if (minBuffer <= 0) {
            notifyError("unsupported recording parameters")
            return
        }
        val source = if (config.useOptimizedAudioSource) {
            MediaRecorder.AudioSource.VOICE_RECOGNITION
        } else {
            MediaRecorder.AudioSource.MIC
        }
        val record = try {
            AudioRecord(source, rate, config.channelConfig, config.encodingConfig, minBuffer * 2)
        } catch (e: RuntimeException) {
            notifyError("microphone unavailable: ${e.message}")
            return
        }
        if (record.state != AudioRecord.STATE_INITIALIZED) {
            record.release()
            notifyError("microphone unavailable")
            return
        }
        val dir = File(config.recordDir.ifEmpty { resultFile?.parent ?: "." })
        dir.mkdirs()
        val segment = File(dir, "segment_" + segments.size + "_" + System.currentTimeMillis() + ".pcm")
        segments.add(segment)
        val agc = if (config.useAGC && AutomaticGainControl.isAvailable()) {
            AutomaticGainControl.create(record.audioSessionId)?.apply { enabled = true }
        } else {
            null
        }
        reading = true
        changeState(RecordState.RECORDING)
        worker = Thread {
            val buffer = ByteArray(minBuffer)
            try {
                record.startRecording()
                FileOutputStream(segment).use { out ->
                    while (reading) {
                        val n = record.read(buffer, 0, buffer.size)
                        if (n > 0) out.write(buffer, 0, n) else if (n < 0) break
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "recording failed", e)
                mainHandler.post { stateListener?.onError("recording failed: ${e.message}") }
            } finally {
                try {
                    record.stop()
                } catch (_: IllegalStateException) {
                }
                agc?.release()
                record.release()
            }
        }.also { it.start() }
    }

    private fun stopReading() {
        reading = false
        val thread = worker
        worker = null
        if (thread != null && thread !== Thread.currentThread()) {
            try {
                thread.join(2000L)
            } catch (_: InterruptedException) {
            }
        }
    }

    /** Joins the PCM [parts] into [target], with a WAV header when the format is WAV. */
    private fun merge(parts: List<File>, target: File): Boolean {
        return try {
            target.parentFile?.mkdirs()
            val dataLength = parts.filter { it.exists() }.sumOf { it.length() }
            val wav = config.format == RecordConfig.RecordFormat.WAV
            FileOutputStream(target).use { out ->
                if (wav) out.write(wavHeader(dataLength))
                val buffer = ByteArray(8192)
                for (part in parts) {
                    if (!part.exists()) continue
                    FileInputStream(part).use { input ->
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            out.write(buffer, 0, n)
                        }
                    }
                }
            }
            true
        } catch (e: IOException) {
            Log.e(TAG, "merge failed", e)
            target.delete()
            false
        }
    }

    private fun wavHeader(dataLength: Long): ByteArray {
        val channels = 1
        val bits = config.sampleBits
        val rate = config.sampleRate
        val byteRate = rate * channels * bits / 8
        val header = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN)
        header.put("RIFF".toByteArray(Charsets.US_ASCII))
        header.putInt((36 + dataLength).toInt())
        header.put("WAVE".toByteArray(Charsets.US_ASCII))
        header.put("fmt ".toByteArray(Charsets.US_ASCII))
        header.putInt(16)
        header.putShort(1)
        header.putShort(channels.toShort())
        header.putInt(rate)
        header.putInt(byteRate)
        header.putShort((channels * bits / 8).toShort())
        header.putShort(bits.toShort())
        header.put("data".toByteArray(Charsets.US_ASCII))
        header.putInt(dataLength.toInt())
        return header.array()
    }

    private fun notifyError(error: String) {
        Log.e(TAG, error)
        segments.forEach { it.delete() }
        segments.clear()
        changeState(RecordState.IDLE)
        mainHandler.post { stateListener?.onError(error) }
    }

    private fun changeState(newState: RecordState) {
        state = newState
        mainHandler.post { stateListener?.onStateChange(newState) }
    }

    companion object {
        private const val TAG = "RecordHelper"
        private val shared by lazy { RecordHelper() }

        @JvmStatic
        fun getInstance(): RecordHelper = shared
    }
}
