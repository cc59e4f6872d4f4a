/*
 * Finds the embedded video inside a motion-photo file and returns where it sits as an Extraction,
 * or null when no known layout is found. parse rejects oversized input and files whose XMP
 * MotionPhoto value is present but not "1", then tries each configured reader in order and returns
 * the first hit. The container reader works from XMP item lengths or MicroVideo offsets, while the
 * OpenHarmony and Samsung readers decode fixed trailers at the file end. Every reader validates
 * the chosen range with MotionPhotoMuxer.checkIsMp4 and signals broken layouts by throwing rather
 * than returning null.
 */
package box

import dev.livemedia.core.LiveMediaException
import xmp.parseXmpMetadata

/**
 * The order of readers decides which format wins when a file carries more than one trailer; the
 * default tries the Samsung trailer first and the XMP container last.
 */
public class MotionPhotoParser(
    public val readers: List<MotionPhotoReader> = listOf(
        MotionPhotoReader.Samsung,
        MotionPhotoReader.OpenHarmony,
        MotionPhotoReader.Container,
    ),
) {

    /**
     * Returns the first non-null result in readers order; null means no reader recognised the
     * file, while a recognised but inconsistent layout throws LiveMediaException.
     */
    public fun parse(bytes: ByteArray): Extraction? {
        // The size cap is checked before any parsing, so oversized input always throws SIZE_LIMIT
        // even if it is not a motion photo.
        if (bytes.size > MAX_DEMO_BYTES) {
            throw LiveMediaException("SIZE_LIMIT", "Demo 单文件上限为 128 MB")
        }
        val metadata = parseXmpMetadata(bytes)
        // A missing MotionPhoto attribute, or missing XMP, does not reject the file; only an
        // explicit value other than "1" does.
        if (metadata != null) {
            val motionPhoto = metadata.attributes["MotionPhoto"]
            if (motionPhoto != null && motionPhoto != "1") {
                return null
            }
        }
        for (reader in readers) {
            val candidate = when (reader) {
                MotionPhotoReader.Container -> findMotionContainer(bytes)
                MotionPhotoReader.OpenHarmony -> bytes.findOpenHarmonySegment()
                MotionPhotoReader.Samsung -> bytes.findSamsungSegment()
            }
            if (candidate != null) {
                return candidate
            }
        }
        return null
    }

    /**
     * Two paths: with MotionPhoto="1" and an item list containing a MotionPhoto item, the video
     * range comes from item lengths; otherwise it falls back to the MicroVideo attributes.
     */
    private fun findMotionContainer(bytes: ByteArray): Extraction? {
        val metadata = parseXmpMetadata(bytes) ?: return null
        val attr = metadata.attributes
        val apiVersion = attr["MotionPhoto"]
        if (apiVersion != null && apiVersion != "1") {
            return null
        }
        // The MotionPhoto timestamp wins over the MicroVideo one; a non-numeric or negative value
        // becomes null rather than an error.
        val presentationUs = (
            attr["MotionPhotoPresentationTimestampUs"]
                ?: attr["MicroVideoPresentationTimestampUs"]
            )
            ?.toLongOrNull()
            ?.takeIf { it >= 0L }

        val items = metadata.items
        if (apiVersion == "1" && items.isNotEmpty()) {
            val hasMotion = items.any { it["Semantic"] == "MotionPhoto" }
            val primary = items.first()
            if (hasMotion) {
                // The first item must be the only Primary item, or the layout is rejected as
                // MALFORMED.
                if (primary["Semantic"] != "Primary" ||
                    items.count { it["Semantic"] == "Primary" } != 1
                ) {
                    throw LiveMediaException("MALFORMED", "媒体结构不完整或长度不合法")
                }
                // Secondary items are stored back to back at the end of the file, so walk them from the tail.
                var nextStart = bytes.size
                var extraction: Extraction? = null
                // Each item length is subtracted from the running end; for size 1000 and items
                // Primary, MotionPhoto Length 300, other Length 100, the last item moves nextStart
                // to 900 and the MotionPhoto item then starts at 600.
                for (item in items.drop(1).asReversed()) {
                    val mp4Length =
                        item["Length"]?.toIntOrNull() ?: throw LiveMediaException(
                            "MALFORMED",
                            "媒体结构不完整或长度不合法",
                        )
                    // A length larger than what remains before nextStart would put the item before
                    // the file start, so it throws.
                    if (mp4Length < 0 || mp4Length > nextStart) {
                        throw LiveMediaException("MALFORMED", "媒体结构不完整或长度不合法")
                    }
                    nextStart -= mp4Length
                    if (item["Semantic"] != "MotionPhoto") {
                        continue
                    }
                    // A zero-length video or a second MotionPhoto item is rejected.
                    if (mp4Length == 0 || extraction != null) {
                        throw LiveMediaException("MALFORMED", "媒体结构不完整或长度不合法")
                    }
                    val containerVideoOffset = nextStart

                    val oplusLength = attr["oplus.VideoLength"]
                    // The vivo tail is only searched when there is no oplus length and a vivo
                    // version attribute exists.
                    val vivoOffset = if (oplusLength == null && attr["vivo.VMotionPhotoVersion"] != null) {
                        findVivoExtInfoOffset(bytes)
                    } else {
                        null
                    }
                    // The oplus length overrides the item length; for vivo the length runs from
                    // the container offset up to the tail found at the end of the file.
                    val videoLength = when {
                        oplusLength != null -> oplusLength.toIntOrNull() ?: throw LiveMediaException(
                            "MALFORMED",
                            "媒体结构不完整或长度不合法",
                        )
                        vivoOffset != null -> vivoOffset - containerVideoOffset
                        else -> mp4Length
                    }
                    val hasItemPadding = items.any { it["Padding"] != null && it["Padding"] != "0" }
                    var actualOffset = containerVideoOffset
                    var actualLength = videoLength
                    // For two-item vivo files without padding, the video range is chosen by
                    // probing which candidate holds a valid MP4, and the candidates must resolve
                    // to one range.
                    if (vivoOffset != null && attr["vivo.VMotionPhotoVersion"] == "1" &&
                        attr["vivo.VMotionPhotoSource"] == "1" &&
                        items.size == 2
                    ) {
                        if (!hasItemPadding) {
                            // Exactly one of the candidate layouts must hold a valid MP4.
                            val candidates = listOf(
                                containerVideoOffset to mp4Length,
                                containerVideoOffset to videoLength,
                                vivoOffset - mp4Length to mp4Length,
                            ).distinct().filter { (offset, length) ->
                                length > 0 && runCatching {
                                    MotionPhotoMuxer.checkIsMp4(bytes, offset, length)
                                }.isSuccess
                            }
                            // Zero matches or two distinct matching ranges both throw.
                            if (candidates.size != 1) {
                                throw LiveMediaException("MALFORMED", "媒体结构不完整或长度不合法")
                            }
                            actualOffset = candidates.single().first
                            actualLength = candidates.single().second
                        }
                    } else if (vivoOffset != null && attr["vivo.VMotionPhotoVersion"] == "1" &&
                        attr["vivo.VMotionPhotoSource"] == null &&
                        attr["vivo.VMediaKitVersion"] != null &&
                        items.size == 2
                    ) {
                        if (!hasItemPadding) {
                            MotionPhotoMuxer.checkIsMp4(bytes, containerVideoOffset, mp4Length)
                            val trailingUuid = MotionPhotoMuxer.parseBoxes(bytes, containerVideoOffset, mp4Length).last()
                            // The MP4's last box must be a uuid box whose payload starts exactly
                            // at the vivo tail and begins with the 16-character vivoMediaExtInfo
                            // text; the full item length is then used.
                            if (trailingUuid.type != "uuid" ||
                                trailingUuid.length < trailingUuid.header + 16 ||
                                vivoOffset != trailingUuid.start + trailingUuid.header ||
                                MotionPhotoMuxer.readString(
                                    bytes,
                                    trailingUuid.start + trailingUuid.header,
                                    16,
                                ) != "vivoMediaExtInfo"
                            ) {
                                MotionPhotoMuxer.throwMalformed()
                            }
                            actualLength = mp4Length
                        }
                    }
                    // Whatever branch picked the length, it must be positive and must not exceed
                    // the item's declared length.
                    if (actualLength <= 0 || actualLength > mp4Length) {
                        throw LiveMediaException("MALFORMED", "媒体结构不完整或长度不合法")
                    }
                    MotionPhotoMuxer.checkIsMp4(bytes, actualOffset, actualLength)
                    extraction = Extraction(
                        formatId = when {
                            oplusLength != null -> "oplus.motion-container"
                            vivoOffset != null -> "vivo.motion-container"
                            else -> "google.motion-container"
                        },
                        videoOffset = actualOffset,
                        videoLength = actualLength,
                        presentationTimeUs = presentationUs,
                    )
                }
                if (extraction == null) {
                    return null
                }
                // For JPEG input the video must not start before the image's end marker.
                if (MotionPhotoMuxer.isJpeg(bytes) &&
                    extraction.videoOffset < MotionPhotoMuxer.findEndOfImage(bytes)
                ) {
                    MotionPhotoMuxer.throwMalformed()
                }
                return extraction
            }
        }

        // Reached when the item list is empty or has no MotionPhoto item; then MicroVideo must be
        // "1".
        val microVideo = attr["MicroVideo"]
        if (microVideo != "1") {
            return null
        }
        // MicroVideoOffset counts back from the end: for size 1000 and offset 300 the video spans
        // 700 to 999 with length 300.
        val offset = attr["MicroVideoOffset"]?.toIntOrNull()
            ?.takeIf { it > 0 && it < bytes.size }
            ?: throw LiveMediaException("MALFORMED", "媒体结构不完整或长度不合法")
        MotionPhotoMuxer.checkIsMp4(bytes, bytes.size - offset, offset)
        if (MotionPhotoMuxer.isJpeg(bytes) && bytes.size - offset < MotionPhotoMuxer.findEndOfImage(bytes)) {
            MotionPhotoMuxer.throwMalformed()
        }
        // The compat id marks files that declare MotionPhoto="1" yet describe the video only
        // through MicroVideo attributes.
        return Extraction(
            formatId = if (apiVersion == "1") "compat.microvideo-mixed" else "google.microvideo",
            videoOffset = bytes.size - offset,
            videoLength = offset,
            presentationTimeUs = presentationUs,
        )
    }

    /**
     * Checks a fixed-layout trailer at the file end and returns where the vivo tail text begins,
     * null if the closing signature is absent, or throws if the signature is present but the rest
     * is inconsistent.
     */
    private fun findVivoExtInfoOffset(bytes: ByteArray): Int? {
        val end = bytes.size
        val magic = byteArrayOf(27, 42, 57, 72, 87, 102, 117, 132.toByte(), 147.toByte(), 162.toByte(), 179.toByte())
        if (end < 58 || !bytes.copyOfRange(end - 11, end).contentEquals(magic)) {
            return null
        }
        // The four bytes just before the signature must all be 0xff.
        for (index in end - 15 until end - 11) {
            if (bytes[index] != 0xff.toByte()) {
                MotionPhotoMuxer.throwMalformed()
            }
        }
        // Reading back from the end: a 4-byte JSON length at end-62, an 11-character marker at
        // end-58, a number at end-47, a 28-character id at end-43, then the 0xff run and the
        // signature.
        if (MotionPhotoMuxer.readString(bytes, end - 58, 11) != "cameralbum!" ||
            MotionPhotoMuxer.readUInt32(end - 47, false, bytes) != 47
        ) {
            MotionPhotoMuxer.throwMalformed()
        }
        val fallbackId = MotionPhotoMuxer.readString(bytes, end - 43, 28)
        val jsonLength = MotionPhotoMuxer.readUInt32(end - 62, false, bytes)
        // The JSON length must be between 1 byte and 1 MiB.
        if (jsonLength <= 0 || jsonLength > 1024 * 1024) {
            MotionPhotoMuxer.throwMalformed()
        }
        // The JSON sits directly before its length field; a 100-byte JSON in a 1000-byte file
        // starts at 838.
        val jsonOffset = end - 62 - jsonLength
        val json = MotionPhotoMuxer.readString(bytes, jsonOffset, jsonLength)
        if (!json.startsWith("{") || !json.endsWith("}")) {
            MotionPhotoMuxer.throwMalformed()
        }
        // The livephoto value inside the JSON must equal the 28-character id read from the
        // trailer.
        if (Regex("\"com\\.android\\.camera\\.livephoto\"\\s*:\\s*\"([^\"]+)\"").find(json)
                ?.groupValues
                ?.get(1) != fallbackId
        ) {
            MotionPhotoMuxer.throwMalformed()
        }
        // The longer 20-character prefix is tried first; otherwise only a 4-character vivo prefix
        // is accepted.
        val tailLength = "vivoMediaExtInfo".length + 4
        if (jsonOffset >= tailLength &&
            MotionPhotoMuxer.readString(bytes, jsonOffset - tailLength, tailLength) ==
            "vivoMediaExtInfovivo"
        ) {
            return jsonOffset - tailLength
        }
        if (jsonOffset < 4) {
            MotionPhotoMuxer.throwMalformed()
        }
        if (MotionPhotoMuxer.readString(bytes, jsonOffset - 4, 4) != "vivo") {
            MotionPhotoMuxer.throwMalformed()
        }
        return jsonOffset - 4
    }

    /**
     * Returns null unless LIVE_ appears 20 bytes from the end; after that every inconsistency
     * throws.
     */
    private fun ByteArray.findOpenHarmonySegment(): Extraction? {
        if (size < 60 || MotionPhotoMuxer.readString(this, size - 20, 5) != "LIVE_") {
            return null
        }
        // The 15 bytes after LIVE_ hold a decimal length padded with NULs or spaces.
        val compatibleLength = MotionPhotoMuxer.readString(this, size - 15, 15)
            .trim('\u0000', ' ')
        if (!compatibleLength.matches(Regex("[0-9]+"))) {
            MotionPhotoMuxer.throwMalformed()
        }
        val compatibleLengthValue = compatibleLength.toIntOrNull()
            ?.takeIf { it > 0 && it <= size - 40 }
            ?: MotionPhotoMuxer.throwMalformed()
        // For size 10000 and length 3000 the video starts at 6960, since the 40-byte trailer is
        // excluded.
        val compatibleVideoOffset = size - compatibleLengthValue - 40
        val version = MotionPhotoMuxer.readString(this, size - 60, 20)
            .trim('\u0000', ' ')
        // A version ending in _c is recognised but refused as UNSUPPORTED_VARIANT.
        if (version.matches(Regex("[vV][0-9]+_[fF][0-9]+_[cC]"))) {
            throw LiveMediaException(
                "UNSUPPORTED_VARIANT",
                "尚未支持此动态照片的 Cinemagraph 扩展，请保留原件",
            )
        }
        // With a vN_fN version the 20 version bytes are also excluded, so the example gives 2980
        // instead of 3000.
        val videoLength = size - compatibleVideoOffset -
            if (version.matches(Regex("[vV][0-9]+_[fF][0-9]+"))) 60 else 40
        if (compatibleVideoOffset <= 0 || videoLength <= 0) {
            MotionPhotoMuxer.throwMalformed()
        }
        // For JPEG the image must end before the video; otherwise the data before the video must
        // open with an ftyp box carrying one of the listed brands.
        if (MotionPhotoMuxer.isJpeg(this)) {
            if (MotionPhotoMuxer.findEndOfImage(this) > compatibleVideoOffset) {
                MotionPhotoMuxer.throwMalformed()
            }
        } else {
            val ftyp = MotionPhotoMuxer.parseBoxes(this, 0, compatibleVideoOffset)
                .firstOrNull()
                ?: MotionPhotoMuxer.throwMalformed()
            if (ftyp.type != "ftyp" || ftyp.length < 16) {
                MotionPhotoMuxer.throwMalformed()
            }
            if (MotionPhotoMuxer.readString(this, ftyp.header, 4) !in arrayOf(
                    "heic",
                    "heix",
                    "hevc",
                    "hevx",
                    "mif1",
                    "msf1",
                    "avif",
                    "avis",
                )
            ) {
                MotionPhotoMuxer.throwMalformed()
            }
        }
        MotionPhotoMuxer.checkIsMp4(this, compatibleVideoOffset, videoLength)
        return Extraction(
            formatId = "openharmony.moving-photo",
            videoOffset = compatibleVideoOffset,
            videoLength = videoLength,
            presentationTimeUs = null,
        )
    }

    /**
     * Returns null unless the file ends in SEFT; a SEFT trailer with a broken directory throws.
     */
    private fun ByteArray.findSamsungSegment(): Extraction? {
        if (size < 20 || MotionPhotoMuxer.readString(this, size - 4, 4) != "SEFT") {
            return null
        }
        // The value before SEFT is the distance from that field back to the SEFH header.
        val header = size - 8 - MotionPhotoMuxer.readUInt32(size - 8, true, this)
        MotionPhotoMuxer.checkRange(this, header, 12)
        if (MotionPhotoMuxer.readString(this, header, 4) != "SEFH") {
            MotionPhotoMuxer.throwMalformed()
        }
        val recordCount = MotionPhotoMuxer.readUInt32(header + 8, true, this)
        // Records are 12 bytes each and must end exactly where the SEFT length field begins; more
        // than 1000 records is rejected.
        if (recordCount > 1000L || header + 12L + recordCount * 12 != size - 8L) {
            MotionPhotoMuxer.throwMalformed()
        }
        for (index in 0 until recordCount.toInt()) {
            val recordOffset = header + 12 + index * 12
            // Each record stores its data position as a distance back from the header, so a header
            // at 5000 with value 1200 points to 3800.
            val start = header - MotionPhotoMuxer.readUInt32(recordOffset + 4, true, this)
            var length = MotionPhotoMuxer.readUInt32(recordOffset + 8, true, this)
            MotionPhotoMuxer.checkRange(this, start, length)
            if (start + length > header || length < 8) {
                MotionPhotoMuxer.throwMalformed()
            }
            // Record data holds a name length at offset 4 and the name at offset 8; records with
            // other names are skipped.
            val nameLength = MotionPhotoMuxer.readUInt32(start + 4, true, this)
            if (nameLength > length - 8) {
                MotionPhotoMuxer.throwMalformed()
            }
            if (MotionPhotoMuxer.readString(this, start + 8, nameLength) != "MotionPhoto_Data") {
                continue
            }

            var motionDataOffset = start + 8 + nameLength
            length -= 8 + nameLength
            // An mpv2 block replaces the offset and length with the values it stores, read with
            // the other flag value of readUInt32.
            if (length >= 12 && MotionPhotoMuxer.readString(this, motionDataOffset, 4) == "mpv2") {
                val mpv2Offset = MotionPhotoMuxer.readUInt32(motionDataOffset + 4, false, this)
                length = MotionPhotoMuxer.readUInt32(motionDataOffset + 8, false, this)
                motionDataOffset = mpv2Offset
            }
            MotionPhotoMuxer.checkIsMp4(this, motionDataOffset, length)
            return Extraction(
                formatId = "samsung.sef",
                videoOffset = motionDataOffset,
                videoLength = length,
                presentationTimeUs = null,
            )
        }
        return null
    }

    private companion object {
        /**
         * Limit in bytes: 128 MiB.
         */
        private const val MAX_DEMO_BYTES = 128 * 1024 * 1024
    }
}
