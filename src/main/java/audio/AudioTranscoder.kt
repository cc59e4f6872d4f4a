/*
 * Reads one PCM track with MediaExtractor, feeds it to a MediaCodec AAC encoder in whole-frame
 * chunks, and writes the encoded output into an MP4 through MediaMuxer. One loop does both sides:
 * each pass offers at most one input buffer, then polls one output buffer. The muxer track is
 * added and the muxer started only when the encoder reports its output format. The loop ends on
 * the output end-of-stream flag, and the finally block releases extractor, encoder and muxer on
 * success and on failure alike.
 */
package audio

import android.media.AudioFormat
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import dev.livemedia.core.LiveMediaException
import java.io.File
import java.nio.ByteBuffer

/** Turns a raw PCM audio track into AAC, since an MP4 muxer takes no raw PCM. */
object AudioTranscoder {
    /**
     * Both dequeue calls wait at most 10 ms, so a pass that gets no buffer moves on to the other
     * side of the loop instead of blocking.
     */
    private const val TIMEOUT_US = 10_000L

    /**
     * Encodes 16-bit PCM track [track] of [source] to AAC-LC (128 kbit/s, same rate and channels)
     * in a new MP4 at [target]. Other PCM encodings are UNSUPPORTED_CODEC.
     */
    fun encodeAac(source: File, track: Int, target: File) {
        val extractor = MediaExtractor()
        var encoder: MediaCodec? = null
        var muxer: MediaMuxer? = null
        var muxerStarted = false
        try {
            extractor.setDataSource(source.path)
            val input = extractor.getTrackFormat(track)
            // A track that does not state KEY_PCM_ENCODING passes this check and is read as
            // 16-bit.
            if (input.containsKey(MediaFormat.KEY_PCM_ENCODING) &&
                input.getInteger(MediaFormat.KEY_PCM_ENCODING) != AudioFormat.ENCODING_PCM_16BIT
            ) {
                throw LiveMediaException("UNSUPPORTED_CODEC", "当前只支持 16 位 PCM 声音转 AAC")
            }
            val sampleRate = input.getInteger(MediaFormat.KEY_SAMPLE_RATE)
            val channels = input.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
            // Two bytes per sample for each channel; stereo gives 4 bytes per frame.
            val bytesPerFrame = 2 * channels
            extractor.selectTrack(track)
            val format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channels).apply {
                setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
                setInteger(MediaFormat.KEY_BIT_RATE, 128_000)
            }
            val codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC)
            encoder = codec
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            codec.start()
            // The muxer is opened now, but its track cannot be added until the encoder's output
            // format arrives.
            val output = MediaMuxer(target.path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            muxer = output
            var outputTrack = -1
            // The current PCM sample and how much of it the encoder has taken.
            var pending: ByteBuffer? = null
            var pendingTimeUs = 0L
            var inputDone = false
            val info = MediaCodec.BufferInfo()
            while (true) {
                if (!inputDone) {
                    val index = codec.dequeueInputBuffer(TIMEOUT_US)
                    if (index >= 0) {
                        // A new sample is read only after the previous one is used up, so one
                        // sample larger than an input buffer is spread over several buffers.
                        if (pending == null || !pending.hasRemaining()) {
                            val sample = ByteBuffer.allocate(maxOf(extractor.sampleSize.toInt(), 0))
                            // At the end of the data sampleTrackIndex no longer equals track, so
                            // size becomes -1 and the end of input is signalled.
                            val size = if (extractor.sampleTrackIndex == track) extractor.readSampleData(sample, 0) else -1
                            if (size < 0) {
                                // An empty buffer carrying the end-of-stream flag uses up this
                                // input index, and inputDone then skips the chunk step below.
                                codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                                inputDone = true
                            } else {
                                sample.limit(size)
                                pending = sample
                                pendingTimeUs = extractor.sampleTime
                                extractor.advance()
                            }
                        }
                        val chunkSource = pending
                        if (!inputDone && chunkSource != null) {
                            val buffer = codec.getInputBuffer(index)!!
                            buffer.clear()
                            // Whole PCM frames only, so the time of the next chunk stays exact.
                            val count = minOf(buffer.remaining(), chunkSource.remaining()) / bytesPerFrame * bytesPerFrame
                            // The duplicate is consumed by put while chunkSource keeps its
                            // position, which is advanced by hand on the next line.
                            val chunk = chunkSource.duplicate().apply { limit(position() + count) }
                            buffer.put(chunk)
                            chunkSource.position(chunkSource.position() + count)
                            codec.queueInputBuffer(index, 0, count, pendingTimeUs, 0)
                            // Example: 4096 bytes of stereo make 1024 frames; at 44100 Hz that is
                            // 1024 * 1000000 / 44100 = 23219 µs. Multiplying before dividing, in
                            // Long, keeps that precision.
                            pendingTimeUs += count / bytesPerFrame * 1_000_000L / sampleRate
                        }
                    }
                }
                val outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US)
                when {
                    // This is the only place muxerStarted becomes true; encoded samples that
                    // arrive before it are skipped by the check below.
                    outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                        outputTrack = output.addTrack(codec.outputFormat)
                        output.start()
                        muxerStarted = true
                    }
                    outIndex >= 0 -> {
                        val encoded = codec.getOutputBuffer(outIndex)!!
                        // Codec config travels in the output format, not as a sample.
                        if (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0 && info.size > 0 && muxerStarted) {
                            encoded.position(info.offset)
                            encoded.limit(info.offset + info.size)
                            output.writeSampleData(outputTrack, encoded, info)
                        }
                        codec.releaseOutputBuffer(outIndex, false)
                        // The loop stops only after this buffer is released; other negative codes,
                        // such as try-again-later, fall through and the loop goes on.
                        if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) break
                    }
                }
            }
            // The encoder never reported a format, so nothing was written.
            if (!muxerStarted) throw LiveMediaException("UNSUPPORTED_MEDIA", "声音轨无法转为 AAC")
            output.stop()
            // Cleared so the finally block does not stop the muxer a second time.
            muxerStarted = false
        } finally {
            extractor.release()
            // A failing stop, for example on a codec that never started, still lets release run.
            encoder?.let { runCatching { it.stop() }; it.release() }
            if (muxerStarted) runCatching { muxer?.stop() }
            muxer?.release()
        }
    }
}
