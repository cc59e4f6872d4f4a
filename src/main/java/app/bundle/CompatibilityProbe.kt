/*
 * Both paths open the asset's motion.mp4 with MediaExtractor and scan every track's format. Each
 * returns false on the first track it does not allow, on any exception, or when the video count is
 * not exactly one. The extractor is released in finally, so each call creates and frees its own
 * instance.
 */
package app.bundle

import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import java.io.File

/**
 * Checks the tracks of the asset's motion file. Mode 0 accepts one AVC or HEVC video track;
 * any other mode accepts only one SDR AVC video track with at most one AAC audio track.
 */
class CompatibilityProbe(private val asset: LiveAsset, private val mode: Int) : () -> Boolean {
    override fun invoke(): Boolean {
        return if (mode == 0) {
            val extractor = MediaExtractor()
            try {
                extractor.setDataSource(asset.motionFile.path)
                var videos = 0
                for (index in 0 until extractor.trackCount) {
                    val format = extractor.getTrackFormat(index)
                    val mime = format.getString(MediaFormat.KEY_MIME).orEmpty()
                    // Video tracks are counted before their codec is checked. A track with a
                    // missing MIME type, or one that is neither video nor audio, is skipped.
                    if (mime.startsWith("video/")) videos++
                    if (mime.startsWith("video/") && mime != MediaFormat.MIMETYPE_VIDEO_AVC &&
                        mime != MediaFormat.MIMETYPE_VIDEO_HEVC
                    ) return false
                    // Raw PCM audio also passes here, and mode 0 sets no limit on the number of
                    // audio tracks.
                    if (mime.startsWith("audio/") && mime != MediaFormat.MIMETYPE_AUDIO_AAC &&
                        mime != MediaFormat.MIMETYPE_AUDIO_RAW
                    ) return false
                }
                // For example, one AVC track plus two AAC tracks gives true, while two HEVC tracks
                // give false.
                videos == 1
            } catch (_: Exception) {
                false
            } finally {
                extractor.release()
            }
        } else {
            compatible(asset.motionFile)
        }
    }

    private fun compatible(file: File): Boolean {
        val extractor = MediaExtractor()
        return try {
            extractor.setDataSource(file.path)
            var video = 0
            var audio = 0
            for (index in 0 until extractor.trackCount) {
                val format = extractor.getTrackFormat(index)
                // Unlike mode 0, a track without a MIME type rejects the file outright.
                val mime = format.getString(MediaFormat.KEY_MIME) ?: return false
                if (mime == MediaFormat.MIMETYPE_VIDEO_AVC) {
                    // An AVC track fails if it declares an ST 2084 or HLG transfer. If the key is
                    // absent, the track passes this check.
                    video++
                    if (format.containsKey(MediaFormat.KEY_COLOR_TRANSFER) &&
                        format.getInteger(MediaFormat.KEY_COLOR_TRANSFER) in listOf(
                            MediaFormat.COLOR_TRANSFER_ST2084,
                            MediaFormat.COLOR_TRANSFER_HLG
                        )
                    ) return false
                    // The profile is checked only when it is declared. Any value outside the six
                    // listed profiles, such as High 10, rejects the file.
                    if (format.containsKey(MediaFormat.KEY_PROFILE) &&
                        format.getInteger(MediaFormat.KEY_PROFILE) !in listOf(
                            MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline,
                            MediaCodecInfo.CodecProfileLevel.AVCProfileMain,
                            MediaCodecInfo.CodecProfileLevel.AVCProfileExtended,
                            MediaCodecInfo.CodecProfileLevel.AVCProfileHigh,
                            MediaCodecInfo.CodecProfileLevel.AVCProfileConstrainedBaseline,
                            MediaCodecInfo.CodecProfileLevel.AVCProfileConstrainedHigh
                        )
                    ) return false
                }
                else if (mime == MediaFormat.MIMETYPE_AUDIO_AAC) audio++
                else return false
            }
            // For example, one AVC track with no audio passes, but one AVC track with two AAC
            // tracks fails.
            video == 1 && audio <= 1
        } catch (_: Exception) {
            false
        } finally {
            extractor.release()
        }
    }
}
