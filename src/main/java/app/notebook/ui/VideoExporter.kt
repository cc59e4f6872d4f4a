/*
 * Renders the owner's notebook timeline frame by frame at 24 fps into an H.264 MP4 in the cache
 * directory, then returns that file. export feeds each rendered bitmap through a BitmapRenderer
 * onto the encoder's input surface. It calls drainEncoder before and after every frame so that
 * encoded output reaches the muxer as it appears. Progress runs from 0 to 0.9 across the frames
 * and is set to 1.0 after the muxer stops. On failure the renderers, codec and muxer are released,
 * unfinished output is deleted and the error is rethrown.
 */
package app.notebook.ui

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMuxer
import java.io.File
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlin.math.ceil
import kotlin.math.max
import notebook.NotebookVideoOptions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive

class VideoExporter(
    private val owner: VideoPageRenderer,
    private val notebook: NotebookVideoOptions,
    private val progressCallback: (Any?) -> Any?
) {

    suspend fun export(scope: CoroutineScope): File {
        val directory = File(owner.context.cacheDir, "notebook-exports").also { it.mkdirs() }
        // Remove exports older than one day
        directory.listFiles { file ->
            file.name.startsWith("Notebook-") &&
                file.lastModified() < System.currentTimeMillis() - 86_400_000L
        }?.forEach { it.delete() }
        val output = File(directory, "Notebook-${UUID.randomUUID()}.mp4")
        val layout = owner.buildTimeline(notebook)
        // The frame count rounds up and is at least 1. For example, 2.5 seconds gives 2.5 × 24 =
        // 60 frames, and 0 seconds still gives one frame.
        val totalFrames = max(1, ceil(layout.totalSeconds * 24).toInt())
        val progress = ThrottledPublisher { progressCallback(it) }
        val codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC)
        // These Ref holders let the static drainEncoder update muxer state that export reads
        // afterwards.
        val muxerStarted = Ref.BooleanRef()
        val trackIndex = Ref.IntRef().apply { element = -1 }
        val endOfStream = Ref.BooleanRef()
        val frameRenderer = TimelineFrameRenderer(owner)
        var bitmapRenderer: BitmapRenderer? = null
        var completed = false
        var muxer: MediaMuxer? = null
        var primary: Throwable? = null
        try {
            val format = MediaFormat.createVideoFormat(
                MediaFormat.MIMETYPE_VIDEO_AVC,
                notebook.aspectRatio.width,
                notebook.aspectRatio.height
            ).apply {
                // COLOR_FormatSurface makes the encoder read from the Surface created below rather
                // than from byte buffers. configure must come before createInputSurface and start.
                setInteger(
                    MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
                )
                setInteger(MediaFormat.KEY_BIT_RATE, 10_000_000)
                setInteger(MediaFormat.KEY_FRAME_RATE, 24)
                setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
            }
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            bitmapRenderer = BitmapRenderer(
                codec.createInputSurface(),
                notebook.aspectRatio.width,
                notebook.aspectRatio.height
            )
            codec.start()
            muxer = MediaMuxer(output.path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            val info = MediaCodec.BufferInfo()
            for (frame in 0 until totalFrames) {
                scope.ensureActive()
                val bitmap = frameRenderer.render(
                    frame / 24.0,
                    notebook,
                    scale = 3f
                )
                drainEncoder(codec, info, muxerStarted, trackIndex, muxer, endOfStream)
                bitmapRenderer.draw(
                    bitmap,
                    frameRenderer.frameCount,
                    frame * 1_000_000_000L / 24
                )
                drainEncoder(codec, info, muxerStarted, trackIndex, muxer, endOfStream)
                progress.offer((frame + 1).toDouble() / totalFrames * 0.9)
            }
            codec.signalEndOfInputStream()
            // The encoder has 30 seconds of nanoTime to deliver end-of-stream, polled every 5 ms.
            // If it does not, the loop fails with video-encoder-timeout.
            val deadline = System.nanoTime() + 30_000_000_000L
            // Wait for the encoder to emit its end-of-stream buffer
            while (!endOfStream.element) {
                scope.ensureActive()
                drainEncoder(codec, info, muxerStarted, trackIndex, muxer, endOfStream)
                if (System.nanoTime() >= deadline) error("video-encoder-timeout")
                delay(5)
            }
            muxer.stop()
            // Clearing the flag after a successful stop keeps the finally block from stopping the
            // muxer again.
            muxerStarted.element = false
            completed = true
            progress.offer(1.0)
        } catch (error: Throwable) {
            primary = error
        } finally {
            bitmapRenderer?.close()
            frameRenderer.close()
            // An IllegalStateException from stop is swallowed so that release and the muxer
            // cleanup still run.
            try {
                codec.stop()
            } catch (_: IllegalStateException) {
            }
            codec.release()
            if (muxerStarted.element) {
                try {
                    muxer?.stop()
                } catch (_: IllegalStateException) {
                }
            }
            muxer?.release()
            // Output is deleted only when export did not finish. An error thrown after completed
            // is set keeps the file but is still rethrown.
            primary?.let {
                if (!completed) output.delete()
                throw it
            }
        }
        return output
    }

    companion object {
        // Writes all ready encoder output to the muxer, starting the muxer on the first format change.
        private fun drainEncoder(
            codec: MediaCodec,
            info: MediaCodec.BufferInfo,
            started: Ref.BooleanRef,
            trackIndex: Ref.IntRef,
            muxer: MediaMuxer,
            endOfStream: Ref.BooleanRef
        ) {
            while (true) {
                when (val encoded = codec.dequeueOutputBuffer(info, 0)) {
                    MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED -> Unit
                    MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                        // The format change must come exactly once, before any sample, because
                        // addTrack and start are only valid before the muxer starts.
                        check(!started.element)
                        trackIndex.element = muxer.addTrack(codec.outputFormat)
                        muxer.start()
                        started.element = true
                    }

                    // With a zero timeout the dequeue does not block, so draining stops as soon as
                    // no output is ready.
                    MediaCodec.INFO_TRY_AGAIN_LATER -> return
                    else -> if (encoded >= 0) {
                        // Codec-config buffers and empty buffers are not written as samples. The
                        // track format passed to addTrack already carries the config data.
                        if (info.size > 0 && info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0) {
                            check(started.element)
                            val buffer = requireNotNull(codec.getOutputBuffer(encoded))
                            buffer.position(info.offset)
                            buffer.limit(info.offset + info.size)
                            muxer.writeSampleData(
                                trackIndex.element,
                                buffer,
                                info
                            )
                        }
                        // A buffer flagged end-of-stream ends draining and lets the wait loop in
                        // export exit.
                        endOfStream.element = info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0
                        codec.releaseOutputBuffer(encoded, false)
                        if (endOfStream.element) return
                    }
                }
            }
        }
    }
}
