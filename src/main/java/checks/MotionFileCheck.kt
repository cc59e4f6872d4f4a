package checks

import box.MotionPhotoMuxer
import dev.livemedia.core.LiveMediaException
import java.io.File

/** Checks an asset's motion file before it is remuxed for export. */
object MotionFileCheck {
    private const val MAX_BYTES = 128L * 1024 * 1024

    /**
     * The file must be a readable MP4 of at most 128 MiB whose top-level boxes start with ftyp
     * and hold moov and mdat, with a video track that has a sample entry; anything else is
     * MISSING_RESOURCE, SIZE_LIMIT or MALFORMED.
     */
    fun verify(file: File) {
        if (!file.isFile) throw LiveMediaException("MISSING_RESOURCE", "实况视频资源缺失")
        if (file.length() > MAX_BYTES) throw LiveMediaException("SIZE_LIMIT", "Demo 单文件上限为 128 MB")
        val bytes = file.readBytes()
        MotionPhotoMuxer.checkIsMp4(bytes, 0, bytes.size)
        MotionPhotoMuxer.verifyVideoSampleEntry(bytes)
    }
}
