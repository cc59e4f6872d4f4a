/*
 * Builds motion-photo and live-photo files by joining a JPEG and an MP4, after checking both
 * inputs. buildMotionPhoto puts an XMP APP1 segment right after the JPEG start marker. It then
 * follows the image with the video inside a tagged record trailer. buildLivePhoto appends the
 * video and a fixed 60-byte text footer. Both start with validateInputs, which relies on
 * findEndOfImage and parseBoxes, and malformed layouts are reported through throwMalformed. The
 * helpers keep no state, reading fresh from the byte arrays and bounding their reads with
 * checkRange.
 */
package box

import com.tencent.mm.opensdk.modelbiz.a_2
import dev.livemedia.core.LiveMediaException
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream

object MotionPhotoMuxer {
    /**
     * The result is the JPEG with an XMP APP1 segment spliced in after its first two bytes. It is
     * followed by the video record, the version record and the SEFH directory. Throws on invalid
     * inputs or an oversized XMP segment.
     */
    fun buildMotionPhoto(jpegBytes: ByteArray, videoBytes: ByteArray, selectedFrameTimeUs: Long?): ByteArray {
        validateInputs(jpegBytes, videoBytes)
        // A null time is allowed and is written to the XMP as -1; only negative known times are
        // rejected.
        if (selectedFrameTimeUs != null && selectedFrameTimeUs < 0L) {
            throw LiveMediaException("INVALID_TIME", "封面时间必须非负或未知")
        }
        validateInputs(jpegBytes, videoBytes)

        // Each record is a little-endian type shifted into the high half, a 4-byte name length,
        // the name and the value. Here 2608 shl 16 is 0x0A300000, and the 16-character name gives
        // a 24-byte header before the video.
        val samsungVideo = buildDataRecord(2608, "MotionPhoto_Data", videoBytes)
        val samsungVersion = buildDataRecord(2609, "MotionPhoto_Version", "mpv3".toByteArray(Charsets.UTF_8))

        // SEFH directory: version, entry count, then per entry its type, offset back from SEFH and length
        val seftRecords = "SEFH".toByteArray(Charsets.UTF_8) +
            107.toLittleEndian() +
            2.toLittleEndian() +
            0x0A300000.toLittleEndian() +
            (samsungVideo.size + samsungVersion.size).toLittleEndian() +
            samsungVideo.size.toLittleEndian() +
            0x0A310000.toLittleEndian() +
            samsungVersion.size.toLittleEndian() +
            samsungVersion.size.toLittleEndian()
        // The SEFH block is followed by its own byte size and the SEFT tag, making them the final
        // 8 bytes of the output.
        val combined = jpegBytes + samsungVideo + samsungVersion + seftRecords +
            seftRecords.size.toLittleEndian() + "SEFT".toByteArray(Charsets.UTF_8)
        // Slices back out everything appended after the JPEG: both records, the directory and its
        // 8-byte tail.
        val seftTrailer = combined.copyOfRange(jpegBytes.size, combined.size)

        val xmpDocument = buildString {
            append("<x:xmpmeta xmlns:x=\"adobe:ns:meta/\">")
            append("<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">")
            append("<rdf:Description xmlns:Camera=\"http://ns.google.com/photos/1.0/camera/\" ")
            append("xmlns:Container=\"http://ns.google.com/photos/1.0/container/\" ")
            append("xmlns:Item=\"http://ns.google.com/photos/1.0/container/item/\" ")
            append("Camera:MotionPhoto=\"1\" Camera:MotionPhotoVersion=\"1\" ")
            append("Camera:MotionPhotoPresentationTimestampUs=\"${selectedFrameTimeUs ?: -1L}\">")
            append("<Container:Directory><rdf:Seq>")
            append("<rdf:li rdf:parseType=\"Resource\"><Container:Item Item:Mime=\"image/jpeg\" ")
            append("Item:Semantic=\"Primary\" Item:Length=\"0\" Item:Padding=\"24\"/></rdf:li>")
            append("<rdf:li rdf:parseType=\"Resource\"><Container:Item Item:Mime=\"video/mp4\" ")
            // For a 1,000-byte video the trailer is 1,024 + 31 + 36 + 8 = 1,099 bytes, so
            // Item:Length is 1,075.
            append("Item:Semantic=\"MotionPhoto\" Item:Length=\"${seftTrailer.size - 24}\" Item:Padding=\"0\"/></rdf:li>")
            append("</rdf:Seq></Container:Directory></rdf:Description></rdf:RDF></x:xmpmeta>")
        }
        val googleApp1 = buildList {
            // The XMP segment goes directly after the SOI marker, and the rest of the JPEG follows
            // unchanged.
            add(jpegBytes.copyOfRange(0, 2))
            val xmpPayload = "http://ns.adobe.com/xap/1.0/\u0000".toByteArray(Charsets.UTF_8) +
                xmpDocument.toByteArray(Charsets.UTF_8)
            // The APP1 length field is 16 bits and counts its own 2 bytes, hence the 65,535 limit
            // on payload plus 2.
            if (xmpPayload.size + 2 > 65_535) {
                throwMalformed()
            }
            // DataOutputStream writes shorts big-endian, as JPEG segment headers need: marker FF
            // E1, then the length.
            add(ByteArrayOutputStream().also { stream ->
                DataOutputStream(stream).use { output ->
                    output.writeShort(0xFFE1)
                    output.writeShort(xmpPayload.size + 2)
                    output.write(xmpPayload)
                }
            }.toByteArray())
            add(jpegBytes.copyOfRange(2, jpegBytes.size))
        }.reduce { acc, value -> acc + value }

        return googleApp1 + seftTrailer
    }

    /**
     * The output is the JPEG, then the video, then a 60-byte space-padded footer. Its text at
     * offset 0x28 is LIVE_ plus the video size plus 20, for example LIVE_1020 for a 1,000-byte
     * video.
     */
    fun buildLivePhoto(jpegBytes: ByteArray, videoBytes: ByteArray): ByteArray {
        validateInputs(jpegBytes, videoBytes)
        // The size limit in validateInputs keeps that number to 9 digits, so the LIVE_ text ends
        // by byte 54.
        val footer = ByteArray(0x003C) { ' '.code.toByte() }
        a_2.k("v6_f", 0).toByteArray(Charsets.UTF_8).copyInto(footer)
        "LIVE_${videoBytes.size + 20}".toByteArray(Charsets.UTF_8).copyInto(footer, 0x28)
        return jpegBytes + videoBytes + footer
    }

    /**
     * Returns only when an mdat with payload exists and some video track's stsd declares at least
     * one entry and holds a parsable box. Otherwise it throws.
     */
    fun verifyVideoSampleEntry(videoBytes: ByteArray) {
        val topBoxes = parseBoxes(videoBytes)
        if (topBoxes.none { it.type == "mdat" && it.length > it.header }) throwMalformed()
        for (movie in topBoxes.filter { it.type == "moov" }) {
            for (track in children(videoBytes, movie).filter { it.type == "trak" }) {
                val trackChildren = children(videoBytes, track)
                for (media in trackChildren.filter { it.type == "mdia" }) {
                    val mediaChildren = children(videoBytes, media)
                    if (mediaChildren.none {
                            // hdlr payload starts with 4 bytes of version and flags and 4
                            // pre-defined bytes, so the handler type sits at offset 8 and needs 12
                            // bytes.
                            it.type == "hdlr" && it.length >= it.header + 12 &&
                                readString(videoBytes, it.start + it.header + 8, 4) == "vide"
                        }
                    ) {
                        continue
                    }
                    for (info in mediaChildren.filter { it.type == "minf" }) {
                        for (table in children(videoBytes, info).filter { it.type == "stbl" }) {
                            for (description in children(videoBytes, table)
                                .filter { it.type == "stsd" && it.length >= it.header + 8 }
                            ) {
                                // stsd payload holds version and flags, then the entry count at
                                // offset 4. Sample entries start at offset 8, which is why
                                // children() is not used here.
                                if (readUInt32(description.start + description.header + 4, false, videoBytes) > 0 &&
                                    parseBoxes(
                                        videoBytes,
                                        description.start + description.header + 8,
                                        description.length - description.header - 8,
                                    ).isNotEmpty()
                                ) {
                                    return
                                }
                            }
                        }
                    }
                }
            }
        }
        throwMalformed()
    }

    fun validateInputs(jpegBytes: ByteArray, videoBytes: ByteArray) {
        // The sum plus 4,096 must stay within 128 MiB (134,217,728), and Long arithmetic keeps the
        // addition from overflowing.
        if (jpegBytes.size.toLong() + videoBytes.size + 4096 > 134_217_728L) {
            throw LiveMediaException("SIZE_LIMIT", "候选输出超过文件上限")
        }
        // The JPEG must end exactly at its first EOI marker, so trailing bytes are rejected.
        if (findEndOfImage(jpegBytes) != jpegBytes.size) {
            throwMalformed()
        }
        checkIsMp4(videoBytes, 0, videoBytes.size)
        // A 32-bit size of 0 means the box runs to the end; such boxes get NEEDS_REMUX rather than
        // MALFORMED.
        if (parseBoxes(videoBytes).any { readUInt32(it.start, false, videoBytes) == 0 }) {
            throw LiveMediaException("NEEDS_REMUX", "候选视频必须先重封装为有明确边界的 MP4")
        }
    }

    fun checkIsMp4(videoBytes: ByteArray, offset: Int, length: Int) {
        val topBoxes = parseBoxes(videoBytes, offset, length)
        // ftyp must be the first top-level box, while moov and mdat may appear in any order.
        if (topBoxes.firstOrNull()?.type != "ftyp" || topBoxes.none { it.type == "moov" } || topBoxes.none { it.type == "mdat" }) {
            throwMalformed()
        }
    }

    /**
     * Reads sibling boxes within offset to offset+length without descending. Each size includes
     * its header, so the cursor jumps straight to the next sibling.
     */
    fun parseBoxes(bytes: ByteArray, offset: Int = 0, length: Int = bytes.size): ArrayList<Box> {
        checkRange(bytes, offset, length)
        val end = offset + length
        var cursor = offset
        val result = ArrayList<Box>()
        while (cursor < end) {
            checkRange(bytes, cursor, 8)
            var headerSize = 8
            var boxLength = readUInt32(cursor, false, bytes)
            if (boxLength == 1) {
                // 64-bit size; only values fitting in 31 bits are accepted
                headerSize = 16
                checkRange(bytes, cursor, 16)
                if (readUInt32(cursor + 8, false, bytes) != 0) {
                    throwMalformed()
                }
                boxLength = readUInt32(cursor + 12, false, bytes)
            }
            // Size 0 extends the box to the end of the given range, not the whole array.
            if (boxLength == 0) {
                boxLength = end - cursor
            }
            // Requiring at least the header size keeps the cursor moving forward. The count check
            // runs before adding, so at most 10,001 boxes are returned.
            if (boxLength < headerSize || boxLength > end - cursor || result.size > 10_000) {
                throwMalformed()
            }
            result += Box(
                start = cursor,
                length = boxLength,
                header = headerSize,
                type = readString(bytes, cursor + 4, 4),
            )
            cursor += boxLength
        }
        return result
    }

    /**
     * Parses the whole payload as child boxes, so it only suits containers without version or
     * flags fields.
     */
    private fun children(bytes: ByteArray, parent: Box): ArrayList<Box> =
        parseBoxes(bytes, parent.start + parent.header, parent.length - parent.header)

    fun isJpeg(bytes: ByteArray): Boolean =
        bytes.size >= 2 && bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte()

    /**
     * Returns the index just past the first EOI, for example 4 for FF D8 FF D9, and throws if none
     * is found.
     */
    fun findEndOfImage(bytes: ByteArray): Int {
        if (!isJpeg(bytes)) {
            throwMalformed()
        }
        var cursor = 2
        while (cursor < bytes.size) {
            // Bytes outside markers, such as entropy-coded scan data, are skipped one at a time.
            if (bytes[cursor] != 0xFF.toByte()) {
                cursor += 1
                continue
            }
            // Repeated FF fill bytes before a marker code are skipped.
            while (cursor < bytes.size && bytes[cursor] == 0xFF.toByte()) {
                cursor += 1
            }
            if (cursor >= bytes.size) {
                throwMalformed()
            }
            val marker = bytes[cursor].toInt() and 0xFF
            cursor += 1
            if (marker == 0xD9) {
                return cursor
            }
            // 00 is a stuffed byte, and 01 and D0–D8 carry no length field, so scanning resumes
            // right after them.
            if (marker == 0x00 || marker == 0x01 || marker in 0xD0..0xD8) {
                continue
            }
            checkRange(bytes, cursor, 2)
            // The big-endian segment length includes its own 2 bytes, so the cursor lands just
            // past the segment.
            val segmentLength = ((bytes[cursor].toInt() and 0xFF) shl 8) or
                (bytes[cursor + 1].toInt() and 0xFF)
            if (segmentLength < 2) {
                throwMalformed()
            }
            checkRange(bytes, cursor, segmentLength)
            cursor += segmentLength
        }
        throwMalformed()
    }

    private fun buildDataRecord(valueType: Int, name: String, value: ByteArray): ByteArray {
        val nameBytes = name.toByteArray(Charsets.US_ASCII)
        // name.length matches nameBytes.size only for ASCII names, which both callers pass.
        return valueType.shl(16).toLittleEndian() +
            name.length.toLittleEndian() +
            nameBytes +
            value
    }

    /**
     * Least significant byte first, so 0x0A300000 becomes 00 00 30 0A.
     */
    fun Int.toLittleEndian(): ByteArray = byteArrayOf(
        this.toByte(),
        ushr(8).toByte(),
        ushr(16).toByte(),
        ushr(24).toByte(),
    )

    fun readString(bytes: ByteArray, offset: Int, length: Int): String {
        checkRange(bytes, offset, length)
        // ISO-8859-1 maps each byte to one char, so a 4-byte type always becomes a 4-character
        // string.
        return String(bytes, offset, length, Charsets.ISO_8859_1)
    }

    fun readUInt32(offset: Int, littleEndian: Boolean, bytes: ByteArray): Int {
        checkRange(bytes, offset, 4)
        // Accumulates in a Long so the top bit is not read as a sign. Values above Int.MAX_VALUE,
        // such as FF FF FF FF, throw instead of turning negative.
        var result = 0L
        repeat(4) { index ->
            val byte = bytes[offset + index].toLong() and 0xFFL
            val shift = if (littleEndian) index * 8 else (3 - index) * 8
            result = result or (byte shl shift)
        }
        if (result > Int.MAX_VALUE.toLong()) {
            throwMalformed()
        }
        return result.toInt()
    }

    fun checkRange(bytes: ByteArray, offset: Int, length: Int) {
        // Summing as Long keeps offset plus length from wrapping past the Int range.
        if (offset < 0 || length < 0 || offset.toLong() + length > bytes.size) {
            throwMalformed()
        }
    }

    /**
     * The Nothing return type lets callers end a path with it, as at the end of findEndOfImage.
     */
    fun throwMalformed(): Nothing =
        throw LiveMediaException("MALFORMED", "媒体结构不完整或长度不合法")
}
