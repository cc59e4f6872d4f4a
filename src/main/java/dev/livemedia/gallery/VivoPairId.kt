package dev.livemedia.gallery

/**
 * The id that pairs a vivo camera still with its separate video ("vivo.camera-pair"). The still
 * ends with vivo's media-ext trailer, laid out as box.MotionPhotoParser reads it: the JSON (whose
 * "com.android.camera.livephoto" holds the id), its length at end-62, "cameralbum!" at end-58, the
 * value 47 at end-47, the 28-byte id at end-43, four 0xFF bytes and an 11-byte magic. The video
 * carries the same id in a top-level 'uuid' box of type "vivoMediaExtInfo".
 */
internal object VivoPairId {
    private val MAGIC = byteArrayOf(27, 42, 57, 72, 87, 102, 117, 132.toByte(), 147.toByte(), 162.toByte(), 179.toByte())
    private val LIVEPHOTO_KEY = Regex("\"com\\.android\\.camera\\.livephoto\"\\s*:\\s*\"([^\"]+)\"")

    /** The still's pair id, or null when it has no well-formed vivo trailer whose JSON names the same id. */
    fun extract(still: ByteArray): String? {
        val end = still.size
        if (end < 62 || !still.copyOfRange(end - 11, end).contentEquals(MAGIC)) return null
        for (index in end - 15 until end - 11) if (still[index] != 0xff.toByte()) return null
        if (ascii(still, end - 58, 11) != "cameralbum!" || uint32BE(still, end - 47) != 47L) return null
        val id = ascii(still, end - 43, 28)
        val jsonLength = uint32BE(still, end - 62)
        if (jsonLength <= 0 || jsonLength > 1024 * 1024 || jsonLength > end - 62) return null
        val json = ascii(still, (end - 62 - jsonLength).toInt(), jsonLength.toInt())
        return if (LIVEPHOTO_KEY.find(json)?.groupValues?.get(1) == id) id else null
    }

    /** True when the still has a pair id and the video's vivoMediaExtInfo box names the same id. */
    fun matches(still: ByteArray, video: ByteArray): Boolean {
        val id = extract(still) ?: return false
        var pos = 0
        while (pos + 8 <= video.size) {
            var size = uint32BE(video, pos)
            var header = 8
            if (size == 1L && pos + 16 <= video.size) {
                size = (uint32BE(video, pos + 8) shl 32) or uint32BE(video, pos + 12)
                header = 16
            } else if (size == 0L) {
                size = (video.size - pos).toLong()
            }
            if (size < header || pos + size > video.size) return false
            val type = ascii(video, pos + 4, 4)
            if (type == "uuid" && size >= header + 16 && ascii(video, pos + header, 16) == "vivoMediaExtInfo") {
                val payloadStart = pos + header + 16
                val payload = ascii(video, payloadStart, (pos + size - payloadStart).toInt())
                val named = LIVEPHOTO_KEY.find(payload)?.groupValues?.get(1)
                if (named == id || (named == null && payload.contains(id))) return true
            }
            pos += size.toInt()
        }
        return false
    }

    private fun ascii(bytes: ByteArray, offset: Int, length: Int): String =
        String(bytes, offset, length, Charsets.ISO_8859_1)

    private fun uint32BE(bytes: ByteArray, offset: Int): Long {
        var value = 0L
        for (i in 0 until 4) value = (value shl 8) or (bytes[offset + i].toLong() and 0xff)
        return value
    }
}
