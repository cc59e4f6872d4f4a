/*
 * Holds one integer and one untyped object, both chosen by the constructor, and offers several
 * unrelated operations that each cast that object to the single type they need: walking MP4 boxes
 * in a RandomAccessFile to find a video track's frame size and clean aperture, compressing a
 * bitmap into bytes, interning strings through a fixed-size table, appending to a growable char
 * buffer, hashing with a Digest, and reading variable-length integers. The integer, position,
 * serves as a call budget, compression quality, table mask, buffer length, digest output size or
 * byte counter, depending on the operation. An operation only works on an instance whose
 * constructor stored the type it casts to; otherwise it fails at that cast.
 */
package app.media.util

import accessibility.ViewCommand
import accessibility.ViewCommandArguments
import android.graphics.Bitmap
import android.view.View
import androidx.media3.common.util.C_2
import androidx.media3.common.util.ParsableByteArray
import app.image.option.Options
import app.lockscreen.view.LockScreenFactory
import app.notebook.ui.Box
import app.notebook.ui.VideoCleanAperture
import bytes.ExportSettings
import collections.GestureDeque
import com.alibaba.fastjson.JSON
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.common.primitives.ImmutableIntArray
import com.google.firebase.encoders.proto.Protobuf
import com.lp.diary.time.lock.application.LockTimeApplication
import crypto.CommentLongClickListener
import encoding.Encoder
import extractor.EditorHost
import extractor.ExtractorInput
import hash.Digest
import payload.PayloadMarker
import pool.CharArrayPool
import pool.CharPool
import pool.PoolLimits
import resource.Resource
import sha.Sha1Digest
import signing.DigestFactory
import transcode.Transcoder
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.RandomAccessFile

class Mp4BoxReader : LockScreenFactory, Transcoder, ViewCommand, EditorHost {
    /**
     * Tag set by each constructor; toString checks it for 11 (brand list) and 5 (char buffer
     * text).
     */
    val kind: Int

    /**
     * Meaning depends on the operation used, and readBox, append and readVarInt change it in
     * place.
     */
    var position: Int = 0

    /**
     * Untyped payload that each operation casts to its own expected type.
     */
    var data: Any? = null

    constructor(
        kind: Int
    ) {
        this.kind = kind
        // Kind 10 gives readVarInt an 8-byte scratch, and kind 7 gives transcode JPEG at quality
        // 100. Any kind not listed builds the 4096-slot intern table, with 4095 as the index mask.
        when (kind) {
            10 -> {
                position = 0
                data = ParsableByteArray(8)
            }

            2 -> {
                position = 255
                data = null
            }

            7 -> {
                position = 100
                data = Bitmap.CompressFormat.JPEG
            }

            else -> {
                position = 4095
                val array = arrayOfNulls<String>(4096)
                data = array
                // 1185263 is "$ref".hashCode(), so it lands in slot 1185263 and 4095 = 1519. On an
                // empty table the insert path stores it whatever the immutable flag says.
                internCachedString("\$ref", 0, 4, 1185263, immutable = false)
                val str2: String = JSON.DEFAULT_TYPE_KEY
                internCachedString(str2, 0, str2.length, str2.hashCode(), immutable = false)
            }
        }
    }

    constructor(
        kind: Int, marker: Boolean
    ) {
        // Leaves position at 0 and data at null, and ignores marker; callers fill data afterwards,
        // as withDefaultEncoding does.
        this.kind = kind
    }

    constructor(
        arrayBuffer: RandomAccessFile?
    ) {
        this.kind = 4
        // 4096 caps how many readBox calls this reader can make in total, which bounds the work
        // done on malformed or deeply nested files.
        position = 4096
        data = arrayBuffer
    }

    constructor(
        pos: Int, flags: Int, options: Any?
    ) {
        this.kind = flags
        position = pos
        data = options
    }

    constructor(
        size: Int,
        event: CommentLongClickListener?
    ) {
        this.kind = 14
        // Rejects a null listener before DigestFactory sees it, so data is never a missing digest.
        if (event == null) {
            throw NullPointerException("digest == null")
        }
        data = DigestFactory.create(event)
        // Becomes both the required key length in hashWithKey and the output length in
        // computeDigest.
        position = size
    }

    constructor(
        major: Int,
        compatible: IntArray?
    ) {
        this.kind = 11
        position = major
        // A null brand array becomes an empty list, so toString can always read a length.
        data = if (compatible != null) ImmutableIntArray.copyOf(compatible)
        else ImmutableIntArray.of()
    }

    constructor(
        relativeTo: Boolean, extraOffset: Boolean, flush: Boolean
    ) {
        this.kind = 1
        // Stores 1 if any of the three flags is set, else 0.
        position = if (relativeTo || extraOffset || flush) 1 else 0
        data = null
    }

    override fun getEnterAnimation(): Int {
        return 0
    }

    override fun getDimAmount(): Float {
        return 0f
    }

    override fun getExitAnimation(): Int {
        // Returns position, so the exit animation is whatever integer the constructor stored.
        return position
    }

    override fun createView(lockTimeApplicatio: LockTimeApplication): View {
        return (data as LockScreenFactory).createView(lockTimeApplicatio)
    }

    override fun transcode(resource: Resource<*>, options: Options): Resource<*> {
        val byteArrayOutputStream = ByteArrayOutputStream()
        (resource.get() as Bitmap).compress(
            (data as Bitmap.CompressFormat?)!!, position, byteArrayOutputStream
        )
        // Recycled only after compress has read the pixels; recycling earlier would hand compress
        // a released bitmap.
        resource.recycle()
        return ExportSettings(byteArrayOutputStream.toByteArray())
    }

    override fun perform(view: View, callback: ViewCommandArguments?): Boolean {
        (data as BottomSheetBehavior<*>).N(position)
        return true
    }

    // Reads a box header; the returned box spans the payload after the header.
    @Throws(IOException::class)
    fun readBox(start: Long, end: Long): Box? {
        var p = start
        var q = end
        position -= 1
        if (position < 0) {
            return null
        }
        if ((q - p) < 8L) {
            return null
        }
        (data as RandomAccessFile).seek(p)
        // RandomAccessFile.readInt is big-endian and signed, so the mask reads the 32-bit size as
        // unsigned.
        var rawSize = (data as RandomAccessFile).readInt().toLong() and 4294967295L
        var size = rawSize
        val typeBytes = ByteArray(4)
        (data as RandomAccessFile).readFully(typeBytes)
        var headerSize = 8
        // A size of 1 means a 64-bit size follows the type, which makes the header 16 bytes. A
        // size of 0 means the box runs to the end of the range.
        if (size == 1L) {
            headerSize = 16
            if ((q - p) < 16L) {
                return null
            }
            size = (data as RandomAccessFile).readLong()
        } else {
            if (size == 0L) {
                size = q - p
            }
        }
        // Example: at p=100 with q=1000, a 32-byte "moov" yields Box(108, 132, "moov"). A size
        // below the header or past q gives null.
        if ((size < headerSize) || (size > (q - p))) {
            return null
        }
        return Box(p + headerSize, p + size, String(typeBytes, Charsets.UTF_8))
    }

    // Walks the box tree down to the first video sample entry and reads its size and clean aperture.
    @Throws(IOException::class)
    fun findVideoSize(depth: Int, start: Long, end: Long): VideoCleanAperture? {
        // Depths 0 to 6 are searched; deeper boxes are treated as absent.
        if (depth > 6) {
            return null
        }
        var offset = start
        while (offset < end) {
            // At this level an unreadable box ends the whole search, unlike in the child loop
            // below, which only stops scanning.
            val box = readBox(offset, end) ?: return null
            val type = box.type
            val boxStart = box.data
            // Advancing before the type switch means offset is already this box's end inside the
            // sample-entry branch.
            offset = box.end

            when (type) {
                "moov", "trak", "mdia", "minf", "stbl" -> {
                    val found = findVideoSize(depth + 1, box.data, box.end)
                    // A miss inside a container goes on to the next sibling, so a non-video track
                    // is passed over.
                    if (found != null) return found
                }

                "stsd" -> {
                    val boxEnd = box.end
                    // The stsd payload opens with 4 bytes of version and flags and a 4-byte entry
                    // count, so sample entries start 8 bytes in.
                    if ((boxEnd - boxStart) >= 8L) {
                        val found = findVideoSize(depth + 1, boxStart + 8, boxEnd)
                        if (found != null) return found
                    }
                }

                "avc1", "avc3", "encv", "hev1", "hvc1", "av01", "mp4v", "vp09" -> {
                    // A visual sample entry's fixed fields take 78 bytes. A shorter one returns
                    // null here, and the parent level keeps scanning.
                    if ((offset - boxStart) < 78L) {
                        return null
                    }

                    val file = data as RandomAccessFile
                    // Width and height are 16-bit fields 24 bytes into the entry payload.
                    file.seek(24 + boxStart)
                    val width = file.readUnsignedShort()
                    val height = file.readUnsignedShort()
                    if ((width == 0) || (height == 0)) {
                        return null
                    }

                    // The default aperture is the full frame: left 0, top 0, clean size equal to
                    // width and height.
                    var aperture = VideoCleanAperture(
                        width, height, 0.0f, 0.0f, width.toFloat(), height.toFloat()
                    )

                    var childOffset = boxStart + 78
                    // Scans child boxes only up to the first "clap"; unreadable children just end
                    // the scan.
                    while (childOffset < offset) {
                        val child = readBox(childOffset, offset) ?: break
                        val isClap: Boolean = "clap".equals(child.type)
                        childOffset = child.end
                        if (!isClap) continue

                        val childStart = child.data
                        // A clap shorter than eight 32-bit values keeps the full-frame aperture.
                        if ((childOffset - childStart) >= 32L) {
                            file.seek(childStart)
                            val intArray = IntArray(8)
                            for (i in 0..<8) {
                                intArray[i] = file.readInt()
                            }

                            // All denominators must be positive.
                            val denominators = (arrayOf(1, 3, 5, 7)).asList()
                            for (index in denominators) {
                                if (intArray[(index as Number).toInt()] <= 0) return aperture
                            }

                            var d0 = intArray[0].toDouble() / intArray[1].toDouble()
                            var d1 = intArray[2].toDouble() / intArray[3].toDouble()
                            var d2 = intArray[4].toDouble() / intArray[5].toDouble()
                            var d3 = intArray[6].toDouble() / intArray[7].toDouble()
                            var d4 = width.toDouble()
                            // clap offsets are measured from the frame centre, so half the spare
                            // width is added to give a left edge. Example: width 1920, clean width
                            // 1888/1 and offset 0/1 give left 16.
                            d2 += (d4 - d0) / 2.0
                            var d5 = height.toDouble()
                            d3 += (d5 - d1) / 2.0
                            // A negative numerator makes d0 or d1 non-positive; that case, or a
                            // window reaching outside the frame, keeps the full-frame aperture.
                            if (!(((d0 <= 0.0) || (d1 <= 0.0)) || ((d2 < 0.0) || (d3 < 0.0)) || ((d2 + d0) > d4) || ((d3 + d1) > d5))) {
                                aperture = VideoCleanAperture(
                                    width, height, d2.toFloat(), d3.toFloat(), d0.toFloat(), d1.toFloat()
                                )
                            }
                        }

                        break
                    }

                    // The first recognised video sample entry always ends the search, even when
                    // only the default aperture was found.
                    return aperture
                }
            }
        }

        return null
    }

    override fun getElevation(): Float {
        return 0f
    }

    val isSet: Boolean
        get() {
            // True when data holds a PayloadMarker; a non-null object of another type fails the
            // cast.
            return (data as PayloadMarker?) != null
        }

    override fun toString(): String {
        if (kind==11){
            val length = (data as ImmutableIntArray).length()
            val arrayList = ArrayList<Any?>(length)
            for (i in 0..<length) {
                arrayList.add(
                    C_2.M(
                        (data as ImmutableIntArray).get(
                            i
                        )
                    )
                )
            }
            return "UnsupportedBrands{major=" + C_2.M(position) + ", compatible=" + arrayList + "}"
        } else if (kind==5){
            // Only the first position chars are text; the rest is spare capacity.
            return String(data as CharArray, 0, position)
        } else{
            return super.toString()
        }
    }

    fun append(text: String) {
        val length = text.length
        // An empty string returns before touching data.
        if (length == 0) {
            return
        }
        ensureCapacity(position, length)
        text.toCharArray(data as CharArray, position, 0, length)
        position += length
    }

    fun ensureCapacity(size: Int, requiredSize: Int) {
        val ch: CharArray = data as CharArray
        val i2 = size + requiredSize
        // Grows even when the text would exactly fill the array. The new size is the larger of
        // twice the used length and the needed length. Example: capacity 16, used 10, adding 6
        // gives 20.
        if (ch.size <= i2) {
            val q: Int = size * 2
            data = ch.copyOf(if (i2 < q) q else i2)
        }
    }

    // Returns the cached symbol for the given slice, interning it into the table on first use.
    fun internCachedString(
        text: String, offset: Int, length: Int, hash: Int, immutable: Boolean
    ): String {
        // position is the mask (4095 for the default table); callers pass the slice's String
        // hashCode, as the constructor does, so hits can match.
        val index = position and hash
        @Suppress("UNCHECKED_CAST")
        val table = data as Array<String?>
        val cached = table[index]
        if (cached != null) {
            // A hit needs equal hash, equal length and the same characters at offset.
            if (hash == cached.hashCode() && length == cached.length && text.startsWith(cached, offset)) {
                return cached
            }
            val chars = CharArray(length)
            text.toCharArray(chars, 0, offset, length + offset)
            val copy = String(chars)
            // On a collision the new string is a plain copy, not interned, and replaces the old
            // entry only when immutable is true.
            if (immutable) {
                table[index] = copy
            }
            return copy
        }
        var source = text
        // A length equal to the whole text means the slice is the text itself.
        if (length != source.length) {
            val chars = CharArray(length)
            source.toCharArray(chars, 0, offset, length + offset)
            source = String(chars)
        }
        val interned = source.intern()
        table[index] = interned
        return interned
    }

    fun createEncoder(): Encoder {
        return Encoder(
            position,
            data as Protobuf.IntEncoding?
        )
    }

    override fun getGravity(): Int {
        return 80
    }

    fun hashWithKey(key: ByteArray, message: ByteArray): ByteArray {
        // The key must match the configured output size, and the message must be 32 bytes.
        if (key.size != position) {
            throw IllegalArgumentException("wrong key length")
        }
        if (message.size != 32) {
            throw IllegalArgumentException("wrong address length")
        }

        return computeDigest(3, key, message)
    }

    fun computeDigest(
        addressType: Int, pub: ByteArray, address: ByteArray
    ): ByteArray {
        val outputSize = position
        // The address type fills a prefix as long as the output, big-endian. Example: with 32,
        // type 3 gives 31 zero bytes then 3.
        val array = org.bouncycastle.pqc.crypto.xmss.XMSSUtil.toBytesBigEndian(addressType.toLong(), outputSize)
        val digest = data as Digest
        // The prefix, public bytes and address are fed in this order; any other order changes the
        // digest.
        digest.update(array, 0, array.size)
        digest.update(pub, 0, pub.size)
        digest.update(address, 0, address.size)
        val output = ByteArray(outputSize)
        // Sha1Digest is asked for exactly outputSize bytes through doOutput.
        if (digest is Sha1Digest) {
            val sha1Digest=digest
            sha1Digest.doOutput(output, 0, outputSize)
        } else {
            digest.doFinal(0, output)
        }
        return output
    }

    // Reads a variable-length integer whose leading one bit gives the number of extra bytes.
    fun readVarInt(extractorInput: ExtractorInput): Long {
        var shift: Int
        val scratch: ParsableByteArray = data as ParsableByteArray
        extractorInput.peekFully(scratch.data, 0, 1,false)
        val bytesInt = scratch.data[0].toInt() and 255
        // A zero first byte has no marker bit, so Long.MIN_VALUE signals that no length could be
        // read.
        if (bytesInt == 0) {
            return Long.MIN_VALUE
        }
        var mask = 128
        shift = 0
        // The count of leading zero bits gives the extra bytes, at most 7, which fits the 8-byte
        // scratch at indices 1 to 7.
        while ((bytesInt and mask) == 0) {
            mask = mask shr 1
            ++shift
        }
        var value = (bytesInt and mask.inv()).toLong()
        extractorInput.peekFully(scratch.data, 1, shift,false)
        for (index in 0..<shift) {
            // Example: bytes 0x41 0x23 give marker 0x40, one extra byte, and value 0x01 then
            // 0x0123, which is 291.
            value = (scratch.data[1 + index].toInt() and 255).toLong() + (value shl 8)
        }

        // Bytes are only peeked, so position records the varint's total length, here 2.
        position += (1 + shift)

        return value.toLong()
    }

    fun recycle() {
        val pool: CharPool = CharArrayPool.shared
        val ch: CharArray = data as CharArray

        synchronized(pool) {

            val total:Int = pool.charsTotal


            // The array is offered to the shared pool only if the pool's char total stays under
            // the limit; otherwise it is not pooled.
            if ((ch.size + total) < PoolLimits.maxTotalChars) {

                pool.charsTotal =((total) + ch.size)
                (pool.arrays as GestureDeque).addLast(ch)
            }

        }


    }

    companion object {
        @JvmStatic
        fun withDefaultEncoding(): Mp4BoxReader {
            // Kind 8 with position 0, so createEncoder on it passes 0 and the default encoding.
            val reader = Mp4BoxReader(8, false)
            reader.data = Protobuf.IntEncoding.DEFAULT
            return reader
        }
    }

}
