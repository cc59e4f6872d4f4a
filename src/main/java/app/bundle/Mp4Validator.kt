/*
 * Accepts an MP4 file only if its first 12 bytes show an ftyp box with brand isom, mp41 or mp42,
 * and MediaExtractor then finds an acceptable set of tracks. Any read or extractor error yields
 * false, and the extractor is released in every case.
 */
package app.bundle

import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import java.io.File

object Mp4Validator {
  // Accepts one AVC/HEVC video track and at most one AAC track, SDR only, HEVC limited to Main profile
  fun isCompatible(file: File): Boolean {
    val header = ByteArray(12)
    // A single read must fill all 12 bytes, so a shorter file fails.
    if (try { file.inputStream().use { it.read(header) } } catch (_: Exception) { return false } != header.size || String(header, 4, 4) != "ftyp" ||
      String(header, 8, 4) !in setOf("isom", "mp41", "mp42")) return false
    val extractor = MediaExtractor(); var video = 0; var audio = 0
    return try {
      extractor.setDataSource(file.path)
      for (i in 0 until extractor.trackCount) {
        // A track without a MIME type rejects the file.
        val format = extractor.getTrackFormat(i); val mime = format.getString(MediaFormat.KEY_MIME) ?: return false
        when (mime) {
          MediaFormat.MIMETYPE_VIDEO_AVC, MediaFormat.MIMETYPE_VIDEO_HEVC -> video++
          MediaFormat.MIMETYPE_AUDIO_AAC -> { audio++; continue }
          else -> return false
        }
        // A missing transfer key is accepted.
        if (format.containsKey(MediaFormat.KEY_COLOR_TRANSFER) &&
          format.getInteger(MediaFormat.KEY_COLOR_TRANSFER) in setOf(MediaFormat.COLOR_TRANSFER_HLG, MediaFormat.COLOR_TRANSFER_ST2084)) return false
        if (format.containsKey(MediaFormat.KEY_PROFILE) && format.getString(MediaFormat.KEY_MIME) == MediaFormat.MIMETYPE_VIDEO_HEVC &&
          format.getInteger(MediaFormat.KEY_PROFILE) != MediaCodecInfo.CodecProfileLevel.HEVCProfileMain) return false
      }
      // One AVC and two AAC tracks gives audio 2, which returns false. No video track also returns
      // false.
      video == 1 && audio <= 1
    } catch (_: Exception) { false } finally { extractor.release() }
  }
}
