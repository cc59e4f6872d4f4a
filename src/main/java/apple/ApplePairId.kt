package apple

/**
 * The content identifier that pairs an Apple Live Photo's still with its video: in the still, the
 * ASCII entry 0x0011 of the Apple maker note ("Apple iOS" IFD); in the QuickTime video, the
 * metadata item keyed com.apple.quicktime.content.identifier (moov/meta keys + ilst).
 */
object ApplePairId {
    private val MAKER_NOTE = "Apple iOS\u0000".toByteArray(Charsets.US_ASCII)
    private const val VIDEO_KEY = "com.apple.quicktime.content.identifier"
    private val CONTAINERS = setOf("moov", "trak", "udta", "meta", "ilst", "mdia", "minf")

    /** The still's content identifier, or null when it has no Apple maker note entry 0x0011. */
    @JvmStatic
    fun fromImage(image: ByteArray): String? {
        val start = indexOf(image, MAKER_NOTE)
        if (start < 0) return null
        // "Apple iOS\0", a 2-byte version, then the byte order mark; the IFD follows.
        val order = start + 12
        if (order + 4 > image.size) return null
        val bigEndian = image[order] == 'M'.code.toByte() && image[order + 1] == 'M'.code.toByte()
        val count = u16(image, order + 2, bigEndian)
        for (i in 0 until count) {
            val entry = order + 4 + i * 12
            if (entry + 12 > image.size) return null
            val tag = u16(image, entry, bigEndian)
            val type = u16(image, entry + 2, bigEndian)
            val length = u32(image, entry + 4, bigEndian).toInt()
            if (tag != 0x0011 || type != 2 || length <= 0) continue
            // Values over four bytes sit at an offset counted from the maker note's start.
            val valueAt = if (length <= 4) entry + 8 else start + u32(image, entry + 8, bigEndian).toInt()
            if (valueAt < 0 || valueAt + length > image.size) return null
            return String(image, valueAt, length, Charsets.US_ASCII).trimEnd('\u0000').takeIf { it.isNotEmpty() }
        }
        return null
    }

    /**
     * The video's content identifier, searching the atoms in [offset, offset + length) of [video]
     * (depth counts the containers entered), or null when it has none.
     */
    @JvmStatic
    fun fromVideo(offset: Int, video: ByteArray, length: Int, depth: Int): String? =
        search(video, offset, offset + length, depth, ArrayList())

    private fun search(data: ByteArray, from: Int, to: Int, depth: Int, keys: MutableList<String>): String? {
        if (depth > 8) return null
        var pos = from
        while (pos + 8 <= to) {
            var size = u32(data, pos, true)
            val type = String(data, pos + 4, 4, Charsets.ISO_8859_1)
            var header = 8
            if (size == 1L && pos + 16 <= to) {
                size = (u32(data, pos + 8, true) shl 32) or u32(data, pos + 12, true)
                header = 16
            } else if (size == 0L) {
                size = (to - pos).toLong()
            }
            if (size < header || pos + size > to) return null
            val end = (pos + size).toInt()
            when {
                type == "keys" -> readKeys(data, pos + header, end, keys)
                type == "ilst" -> readItems(data, pos + header, end, keys)?.let { return it }
                type in CONTAINERS -> {
                    // A QuickTime meta atom has no version field, an ISO one has four bytes.
                    val body = if (type == "meta" && pos + header + 8 <= end &&
                        String(data, pos + header + 4, 4, Charsets.ISO_8859_1) == "hdlr") pos + header
                    else if (type == "meta") pos + header + 4 else pos + header
                    search(data, body, end, depth + 1, keys)?.let { return it }
                }
            }
            pos = end
        }
        return null
    }

    private fun readKeys(data: ByteArray, from: Int, to: Int, keys: MutableList<String>) {
        if (from + 8 > to) return
        val count = u32(data, from + 4, true)
        var pos = from + 8
        keys.clear()
        for (i in 0 until count) {
            if (pos + 8 > to) return
            val size = u32(data, pos, true).toInt()
            if (size < 8 || pos + size > to) return
            keys.add(String(data, pos + 8, size - 8, Charsets.UTF_8))
            pos += size
        }
    }

    private fun readItems(data: ByteArray, from: Int, to: Int, keys: List<String>): String? {
        var pos = from
        while (pos + 8 <= to) {
            val size = u32(data, pos, true).toInt()
            if (size < 8 || pos + size > to) return null
            val index = u32(data, pos + 4, true).toInt()
            if (keys.getOrNull(index - 1) == VIDEO_KEY) {
                // The item's data atom: size, "data", type and locale, then the UTF-8 value.
                val dataAt = pos + 8
                if (dataAt + 16 <= pos + size && String(data, dataAt + 4, 4, Charsets.ISO_8859_1) == "data") {
                    val dataSize = u32(data, dataAt, true).toInt()
                    if (dataSize >= 16 && dataAt + dataSize <= pos + size) {
                        return String(data, dataAt + 16, dataSize - 16, Charsets.UTF_8)
                    }
                }
            }
            pos += size
        }
        return null
    }

    private fun indexOf(data: ByteArray, pattern: ByteArray): Int {
        outer@ for (i in 0..data.size - pattern.size) {
            for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
            return i
        }
        return -1
    }

    private fun u16(data: ByteArray, at: Int, bigEndian: Boolean): Int {
        val a = data[at].toInt() and 0xFF
        val b = data[at + 1].toInt() and 0xFF
        return if (bigEndian) (a shl 8) or b else (b shl 8) or a
    }

    private fun u32(data: ByteArray, at: Int, bigEndian: Boolean): Long {
        var value = 0L
        for (i in 0 until 4) {
            val byte = data[at + if (bigEndian) i else 3 - i].toLong() and 0xFF
            value = (value shl 8) or byte
        }
        return value
    }
}
