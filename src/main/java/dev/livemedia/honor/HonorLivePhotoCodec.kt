/*
 * Builds an Honor live photo from a still image and a video, and pulls the video back out of one,
 * through the Honor SDK's LivePhoto and LivePhotoUtils. buildLivePhoto first scans the video with
 * MediaExtractor for sample timestamps and duration. It then maps the optional cover time to a
 * frame index and passes both files as streams to the SDK encoder.
 */
package dev.livemedia.honor

import android.content.Context
import android.media.MediaExtractor
import android.media.MediaFormat
import com.hihonor.mcs.media.datacenter.livephoto.LivePhoto
import com.hihonor.mcs.media.datacenter.livephoto.LivePhotoUtils
import dev.livemedia.core.LiveMediaException
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import kotlin.math.abs

class HonorLivePhotoCodec(context: Context) {
    /**
     * The application context is held so the codec keeps no reference to a shorter-lived caller
     * context.
     */
    private val appContext = context.applicationContext

    @Throws(LiveMediaException::class, IOException::class)
    fun buildLivePhoto(
        photoFile: File,
        videoFile: File,
        coverTime: Long?,
        outputFile: File,
    ): List<String> {
        val extractor = MediaExtractor()
        val times = ArrayList<Long>()
        // The finally block releases the extractor even when the scan throws.
        val durationUs = try {
            extractor.setDataSource(videoFile.path)
            // Exactly one video track is expected in the source file.
            val trackIndex = (0 until extractor.trackCount).single { index ->
                (extractor.getTrackFormat(index).getString(MediaFormat.KEY_MIME) ?: "").startsWith("video/")
            }
            val format = extractor.getTrackFormat(trackIndex)
            // A missing duration yields 0, which is rejected below as UNSUPPORTED_MEDIA.
            val duration = if (format.containsKey(MediaFormat.KEY_DURATION)) {
                format.getLong(MediaFormat.KEY_DURATION)
            } else {
                0L
            }
            extractor.selectTrack(trackIndex)
            do {
                // A negative sample time means no sample is left; advance() returning false also
                // ends the scan.
                if (extractor.sampleTime < 0L) break
                if (times.size >= 100_000) {
                    throw LiveMediaException("SIZE_LIMIT", "视频帧数超出 Demo 限制")
                }
                times.add(extractor.sampleTime)
            } while (extractor.advance())
            duration
        } finally {
            extractor.release()
        }
        if (times.isEmpty() || durationUs <= 0L) {
            throw LiveMediaException("UNSUPPORTED_MEDIA", "无法读取视频时长和帧时间")
        }
        // Sorting orders the timestamps by presentation time, so a frame index counts frames in
        // that order rather than in read order.
        times.sort()
        // The cover time is in microseconds, like durationUs, and must lie in 0 until durationUs.
        if (coverTime != null && (coverTime < 0L || coverTime >= durationUs)) {
            throw LiveMediaException("INVALID_COVER_TIME", "封面时刻超出视频范围")
        }

        // Picks the frame whose timestamp is nearest the cover time, taking the first on a tie.
        // With times 0, 33333 and 66666 and a cover of 40000, the distances are 40000, 6667 and
        // 26666, so the index is 1.
        val frameIndex = coverTime?.let { cover -> times.indices.minBy { abs(times[it] - cover) } } ?: 0
        FileInputStream(photoFile).use { photo ->
            FileInputStream(videoFile).use { video ->
                val livePhoto = LivePhoto().apply {
                    setPhoto(photo)
                    setVideo(video)
                    setStart(0L)
                    // Converts microseconds to milliseconds with a floor of 1: 2,500,000 gives
                    // 2500, and 500 gives 0, which is raised to 1.
                    setDuration((durationUs / 1_000L).coerceAtLeast(1L))
                    setFrameIndex(frameIndex)
                }
                outputFile.createNewFile()
                if (!LivePhotoUtils.encode(appContext, outputFile, livePhoto)) {
                    throw LiveMediaException("OFFICIAL_ENCODE_FAILED", "荣耀 SDK 合成失败")
                }
            }
        }

        return listOf(
            "使用荣耀 MediaData Kit 1.0.2.302 合成；系统相册识别与运动待验收",
            if (coverTime == null) {
                "原封面时刻未知，使用第 0 帧标记；不保证原始自动预览效果"
            } else {
                "按实际视频帧时间定位封面帧；浏览区间为完整视频"
            },
        )
    }

    @Throws(LiveMediaException::class, IOException::class)
    fun extractVideo(sourceFile: File, outputFile: File): Boolean {
        // A source the SDK does not recognise returns false without creating outputFile.
        if (!LivePhotoUtils.isLivePhoto(appContext, sourceFile.path)) return false
        outputFile.createNewFile()
        if (!LivePhotoUtils.extractVideo(appContext, sourceFile.path, outputFile)) {
            throw LiveMediaException("OFFICIAL_DECODE_FAILED", "荣耀 SDK 未能提取视频")
        }
        return true
    }

    val formatId: String = "honor.media-data-sdk-v1"
}
