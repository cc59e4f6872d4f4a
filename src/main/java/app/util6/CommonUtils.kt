/*
 * Gathers unrelated static helpers reached through the companion object. They cover fixed-width
 * 224-bit unsigned arithmetic on seven-int limb arrays, camera surface size classification, XMP
 * metadata parsing, emoji font provider lookup, contrast-driven colour adjustment and HTML-to-text
 * extraction. The 224-bit routines share one layout: limb 0 is least significant, every limb is
 * read as unsigned 32 bits, and results go into caller-supplied arrays of 7 ints for sums and 14
 * for products and squares. createSurfaceConfig finishes through createConfig, and ensureContrast
 * relies on toRgbColor for each candidate colour. The other helpers stand alone, and
 * getOrCreateCache keeps its state only in the RefHolder passed to it.
 */
package app.util6

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.content.pm.Signature
import android.database.sqlite.SQLiteDatabase
import android.graphics.Color
import android.util.Log
import android.util.Size

import androidx.camera.camera2.internal.compat.quirk.PreviewUnderExposureQuirk
import androidx.camera.core.impl.StreamUseCase
import androidx.camera.core.impl.SurfaceConfig
import androidx.camera.core.impl.UseCaseConfigFactory
import androidx.camera.core.impl.SurfaceSizeDefinition

import app.util7.AppUtils

import box.XmpPacket



import dev.livemedia.core.LiveMediaException

import androidx.core.provider.FontRequest
import androidx.emoji2.text.FontRequestEmojiCompatConfig
import org.bouncycastle.util.Pack

import java.io.ByteArrayInputStream
import java.io.StringReader
import java.lang.reflect.Field
import java.math.BigInteger
import java.util.Collections

import javax.xml.parsers.DocumentBuilderFactory

import kotlin.math.min

import kotlin.math.roundToInt

import notebook.BookFile

import org.json.JSONObject

import org.jsoup.parser.ParseErrorList

import org.w3c.dom.Element
import org.w3c.dom.NamedNodeMap

import androidx.camera.camera2.internal.compat.quirk.DeviceQuirks


abstract class CommonUtils {
    companion object {
        /**
         * Only the first three values are used, as red, green and blue; fewer than three throw on
         * indexing. Each value passes through ArchiveUtils.coerceInDouble with bounds 0 and 1,
         * then the piecewise curve: linear 0.5 gives 1.055 * 0.5^(1/2.4) - 0.055 ≈ 0.7354, times
         * 255 ≈ 187.5, rounded to 188, while 0.002 stays on the linear part, 12.92 * 0.002 * 255 ≈
         * 6.6, so 7.
         */
        @JvmStatic
        fun toRgbColor(values: DoubleArray): Int {
            // Convert linear RGB back to sRGB for 8-bit color output.
            val channels = values.map { linear ->
                val clamped = ArchiveUtils.coerceInDouble(linear, 0.0, 1.0)
                val nonLinear = if (clamped <= 0.0031308) {
                    12.92 * clamped
                } else {
                    1.055 * Math.pow(
                        clamped,
                        1.0 / 2.4
                    ) - 0.055
                }
                (nonLinear * 255).roundToInt()
            }
            return Color.rgb(channels[0], channels[1], channels[2])
        }

        /**
         * Packs the seven limbs into 28 big-endian bytes, limb i at offset (6 - i) * 4, so a[6]
         * comes first and a[0] last. Zero limbs are skipped because the new array is already zero.
         * Signum 1 keeps the result non-negative even when a[6] has its top bit set; a =
         * [1,0,0,0,0,0,0] fills bytes 24..27 with 00 00 00 01, giving 1.
         */
        @JvmStatic
        fun toBigInteger224(a: IntArray): BigInteger {
            val bs = ByteArray(28)
            for (i in 0 until 7) {
                val limb = a[i]
                if (limb != 0) {
                    Pack.intToBigEndian(limb, bs, (6 - i) shl 2)
                }
            }
            return BigInteger(1, bs)
        }

        /**
         * Adds two 224-bit values limb by limb into r and returns the carry out, 0 or 1. The mask
         * gives each int its unsigned value before adding, and ushr 32 moves a limb's overflow
         * into the next: a[0] = 0xFFFFFFFF plus b[0] = 1 gives c = 2^32, so r[0] = 0 and 1 is
         * carried. r may be a or b, since each limb is read before it is written.
         */
        @JvmStatic
        fun add224(a: IntArray, b: IntArray, r: IntArray): Int {
            var c = 0L
            var i = 0
            while (i < 7) {
                c += (a[i].toLong() and 4294967295L) + (b[i].toLong() and 4294967295L)
                r[i] = c.toInt()
                c = c ushr 32
                ++i
            }
            return c.toInt()
        }

        /**
         * Computes r = a + b + r in place, so the carry out can reach 2: three values below 2^224
         * sum to less than 3 * 2^224. Per limb c stays below 2^34, well inside a Long.
         */
        @JvmStatic
        fun addThree224(a: IntArray, b: IntArray, r: IntArray): Int {
            var c = 0L
            var i = 0
            while (i < 7) {
                c =
                    c + (a[i].toLong() and 4294967295L) + (b[i].toLong() and 4294967295L) + (r[i].toLong() and 4294967295L)
                r[i] = c.toInt()
                c = c ushr 32
                ++i
            }
            return c.toInt()
        }

        /**
         * Copies exactly seven limbs; both arrays need at least seven elements.
         */
        @JvmStatic
        fun copy224(a: IntArray, r: IntArray) {
            r[0] = a[0]
            r[1] = a[1]
            r[2] = a[2]
            r[3] = a[3]
            r[4] = a[4]
            r[5] = a[5]
            r[6] = a[6]
        }

        /**
         * Writes a's seven limbs into r starting at index i, so r needs at least i + 7 elements.
         */
        @JvmStatic
        fun copy224At(a: IntArray, r: IntArray, i: Int) {
            r[i] = a[0]
            r[i + 1] = a[1]
            r[i + 2] = a[2]
            r[i + 3] = a[3]
            r[i + 4] = a[4]
            r[i + 5] = a[5]
            r[i + 6] = a[6]
        }

        /**
         * Two NaN inputs return NaN through the first branch; equality uses ==, so 0.0 and -0.0
         * count as equal and the first argument is returned.
         */
        @JvmStatic
        fun sameOrNaN(referenceDouble: Double, referenceDouble2: Double): Double {
            // Returns the defined value, or NaN when both are defined and differ.
            return if (referenceDouble.isNaN()) referenceDouble2 else if (
                    referenceDouble2.isNaN(
                )
            ) referenceDouble else if (referenceDouble == referenceDouble2) referenceDouble else Double.NaN
        }

        // The pixel count of a size.
        private fun areaOf(size: Size): Int = size.width * size.height

        /**
         * Maps a requested format and size to a SurfaceConfig size class. cameraMode 1 is checked
         * first and ignores configSource; the feature-combination source then matches exact sizes;
         * every other case compares pixel area against the analysis, preview and record sizes and
         * finally the maximum entries. A case that matches nothing keeps NOT_SUPPORT.
         */
        @JvmStatic
        fun createSurfaceConfig(
            imageFormat: Int,
            size: Size,
            surfaceSizeDefinition: SurfaceSizeDefinition,
            cameraMode: Int,
            configSource: SurfaceConfig.ConfigSource,
            streamUseCase: StreamUseCase
        ): SurfaceConfig {
            // An image format absent from FORMAT_CONFIG_TYPES falls back to PRIV.
            val configType: SurfaceConfig.ConfigType =
                SurfaceConfig.FORMAT_CONFIG_TYPES.get(imageFormat) as SurfaceConfig.ConfigType? ?: SurfaceConfig.ConfigType.PRIV
            var configSize: SurfaceConfig.ConfigSize = SurfaceConfig.ConfigSize.NOT_SUPPORT
            val baseSize: Size = Size(640, 480)
            val a = size.width * size.height
            // This mode knows only two classes; an area above the 1440p entry leaves NOT_SUPPORT.
            // The as Size casts expect both maps to hold an entry for imageFormat.
            if (cameraMode == 1) {
                if (a <= areaOf(
                        surfaceSizeDefinition.s720pSizeMap.get(imageFormat) as Size
                    )
                ) {
                    configSize = SurfaceConfig.ConfigSize.S720P_16_9
                } else if (a <= areaOf(
                        surfaceSizeDefinition.s1440pSizeMap.get(imageFormat) as Size
                    )
                ) {
                    configSize = SurfaceConfig.ConfigSize.S1440P_4_3
                }
            } else if (configSource == SurfaceConfig.ConfigSource.FEATURE_COMBINATION_TABLE) {
                // Sizes are matched exactly here, not by area: the first fixed size equal to the
                // request wins, and MAXIMUM applies only when none matched and the request equals
                // the format's maximum size.
                val size2 = surfaceSizeDefinition.maximumSizeMap.get(imageFormat) as Size?
                for (candidate in SurfaceConfig.FIXED_SIZE_CONFIG_SIZES) {
                    if (size == candidate.relatedFixedSize) {
                        configSize = candidate
                        break
                    }
                }
                if (configSize == SurfaceConfig.ConfigSize.NOT_SUPPORT && size == size2) {
                    configSize = SurfaceConfig.ConfigSize.MAXIMUM
                }
            } else if (a <= areaOf(surfaceSizeDefinition.analysisSize)) {
                configSize = SurfaceConfig.ConfigSize.VGA
            } else if (a <= areaOf(surfaceSizeDefinition.previewSize)) {
                // Areas are compared, not dimensions: with analysisSize 640x480 (307,200) and
                // previewSize 1920x1080 (2,073,600), a 1080x1920 request has area 2,073,600, fails
                // the first test and gets PREVIEW.
                configSize = SurfaceConfig.ConfigSize.PREVIEW
            } else if (a <= areaOf(surfaceSizeDefinition.recordSize)) {
                configSize = SurfaceConfig.ConfigSize.RECORD
            } else {
                // A missing maximum entry counts as no limit, so MAXIMUM is returned directly
                // unless cameraMode is 2. In mode 2, or above the maximum area, ULTRA_MAXIMUM is
                // chosen only if an ultra-maximum entry exists and covers the area; otherwise
                // NOT_SUPPORT remains.
                val size3 = surfaceSizeDefinition.maximumSizeMap.get(imageFormat) as Size?
                val size4 = surfaceSizeDefinition.ultraMaximumSizeMap
                    .get(imageFormat) as Size?
                if ((size3 == null || a <= size3.width * size3.height) && cameraMode != 2) {
                    return createConfig(configType, SurfaceConfig.ConfigSize.MAXIMUM, streamUseCase)
                }
                if (size4 != null && a <= size4.width * size4.height) {
                    configSize = SurfaceConfig.ConfigSize.ULTRA_MAXIMUM
                }
            }
            return createConfig(configType, configSize, streamUseCase)
        }

        /**
         * Only IllegalAccessException is swallowed; a wrong receiver or value type still raises
         * IllegalArgumentException from Field.set, and the caller gets no sign of whether the
         * write happened.
         */
        @JvmStatic
        fun setFieldQuietly(field: Field, obj: Any, obj2: Any?) {
            try {
                field.set(obj, obj2)
            } catch (e: IllegalAccessException) {
            }
        }

        /**
         * Missing keys get defaults: showDate true, the other three flags false, paperColor
         * "natural". separateEntries is three-state, so absence and JSON null both become null
         * rather than false; a present non-null value that is not a boolean makes getBoolean throw
         * JSONException.
         */
        @JvmStatic
        fun parseEntry(entry: JSONObject): BookFile {
            val showDate =
                entry.optBoolean("showDate", true)
            val showTime = entry.optBoolean("showTime")
            val showWeather =
                entry.optBoolean("showWeather")
            val showMood =
                entry.optBoolean("showMood")
            val paperColor = entry.optString("paperColor", "natural")
            val separateEntries: Boolean? = if (entry.has(
                    "separateEntries"
                ) == false || entry.isNull("separateEntries")
            ) null else entry.getBoolean(
                "separateEntries"
            )
            return BookFile(
                showDate, showTime, showWeather, showMood, paperColor, separateEntries
            )
        }

        /**
         * Walks from the most significant limb down and decides at the first differing limb.
         * Flipping the sign bit with xor Int.MIN_VALUE makes signed comparison follow unsigned
         * order: 0x80000000 becomes 0 and 1 becomes -2147483647, so 2^31 > 1 holds. Identical
         * values fall through to true.
         */
        @JvmStatic
        fun gt224(a: IntArray, b: IntArray): Boolean {
            // Unsigned comparison: true when a >= b.
            var i = 6
            while (i >= 0) {
                val aVal = a[i]
                val bVal = b[i]
                if (aVal == bVal) {
                    --i
                    continue
                }
                return (aVal xor Int.MIN_VALUE) > (bVal xor Int.MIN_VALUE)
            }
            return true
        }

        /**
         * True only for the value 1: limb 0 equal to 1 and all six higher limbs zero.
         */
        @JvmStatic
        fun isOne224(a: IntArray): Boolean {
            if (a[0] != 1) {
                return false
            }
            for (i in 1 until 7) {
                if (a[i] != 0) {
                    return false
                }
            }
            return true
        }

        @JvmStatic
        fun isZero224(a: IntArray): Boolean {
            for (i in 0 until 7) {
                if (a[i] != 0) {
                    return false
                }
            }
            return true
        }

        /**
         * Computes r = a - b and returns the borrow, 0 or -1. The running c is signed and shifted
         * with shr, so a negative difference sign-extends to -1 and is taken from the next limb.
         * For 0 - 1, c is -1 at every limb, r becomes all ones (2^224 - 1) and -1 is returned.
         */
        @JvmStatic
        fun subtract224(a: IntArray, b: IntArray, r: IntArray): Int {
            var c = 0L
            var i = 0
            while (i < 7) {
                c += (a[i].toLong() and 4294967295L) - (b[i].toLong() and 4294967295L)
                r[i] = c.toInt()
                c = c shr 32
                ++i
            }
            return c.toInt()
        }

        /**
         * Compares only indices 0..6; any elements past index 6 are ignored.
         */
        @JvmStatic
        fun isEqual224(a: IntArray, b: IntArray): Boolean {
            var i = 6
            while (i >= 0) {
                if (a[i] == b[i]) {
                    --i
                    continue
                }
                return false
            }
            return true
        }

        /**
         * Both results of createSurfaceConfig are built here.
         */
        @JvmStatic
        fun createConfig(
            configType: SurfaceConfig.ConfigType,
            configSize: SurfaceConfig.ConfigSize,
            streamUseCase: StreamUseCase
        ): SurfaceConfig {
            return SurfaceConfig(configType, configSize, streamUseCase)
        }

        /**
         * Returns 1 for odd and 0 for even, read from the low bit of limb 0 alone.
         */
        @JvmStatic
        fun isOdd224(a: IntArray): Int {
            return a[0] and 1
        }

        /**
         * Returns null when no xmpmeta start tag is found. It throws LiveMediaException with code
         * MALFORMED when the closing tag is missing, the span is too long, a DOCTYPE or ENTITY
         * declaration appears, or the XML fails to parse. Results come back as one flat key map
         * plus one map per element that carried container item data.
         */
        @JvmStatic
        @Throws(LiveMediaException::class)
        fun parseXmpMetadata(bytes: ByteArray): XmpPacket? {
            // Only the first 4,194,304 bytes (4 MiB) are decoded, so a packet beyond that is not
            // seen.
            val content = String(bytes, 0, min(bytes.size, 4194304), Charsets.UTF_8)
            val start: MatchResult =
                Regex("<([A-Za-z_][\\w.-]*:)?xmpmeta[\\s>]").find(content) ?: return null

            // The match looks like "<x:xmpmeta "; dropping "<" and cutting at the first whitespace
            // or ">" leaves the qualified name, so the closing tag is searched with the same
            // prefix.
            val tagName = start.value.substring(1).split(' ', '>', '\n', '\r', '\t').first()
            val endPos =
                content.indexOf("</$tagName>", start.range.first)
            // The search starts at the opening tag, so an earlier stray closing tag is skipped;
            // the closing tag must then begin within 524,288 characters.
            if (endPos < 0 || endPos - start.range.first > 524288)
                throw LiveMediaException("MALFORMED", "媒体结构不完整或长度不合法")

            // The slice ends after the closing tag: "</" and ">" add 3 characters, so for
            // "x:xmpmeta" (9 characters) endPos + 12 covers "</x:xmpmeta>".
            val xml = content.substring(
                start.range.first,
                endPos + tagName.length + 3
            )
            // Declarations are rejected case-insensitively before parsing, and the factory below
            // also leaves entity references unexpanded.
            if (xml.contains("<!DOCTYPE", true) || xml.contains("<!ENTITY", true))
                throw LiveMediaException("MALFORMED", "媒体结构不完整或长度不合法")

            val dbf = DocumentBuilderFactory.newInstance().apply {
                isNamespaceAware = true
                setExpandEntityReferences(false)
            }
            val doc = try {
                dbf.newDocumentBuilder().parse(ByteArrayInputStream(xml.toByteArray(Charsets.UTF_8)))
            } catch (e: Exception) {
                throw LiveMediaException("MALFORMED", "媒体结构不完整或长度不合法")
            }

            val attrs = LinkedHashMap<String, String>()
            val container = ArrayList<Map<String, String>>()

            // 收集属性和子元素
            val it = doc.getElementsByTagName("*")
            // getElementsByTagName("*") lists every element in document order. When a key repeats,
            // the later value replaces the earlier one, while LinkedHashMap keeps the key at its
            // first position.
            for (i in 0 until it.length) {
                val el = it.item(i) as Element
                // Element text from the three camera namespaces goes into attrs: the first uses
                // the bare local name and the other two get fixed prefixes, so equal local names
                // from different namespaces do not collide.
                if (el.namespaceURI == "http://ns.google.com/photos/1.0/camera/") attrs[el.localName] =
                    el.textContent.trim()
                if (el.namespaceURI == "http://ns.vivo.com/photos/1.0/camera/") attrs["vivo.${el.localName}"] =
                    el.textContent.trim()
                if (el.namespaceURI == "http://ns.oplus.com/photos/1.0/camera/") attrs["oplus.${el.localName}"] =
                    el.textContent.trim()

                val map: NamedNodeMap = el.attributes

                val item = mutableMapOf<String, String>()
                for (j in 0 until map.length) {
                    val attr = map.item(j)
                    // Attributes in those namespaces use the same keys as element text, so an
                    // attribute and an element with the same local name overwrite each other in
                    // visit order.
                    if (attr.namespaceURI == "http://ns.google.com/photos/1.0/camera/") attrs[attr.localName] =
                        attr.nodeValue
                    if (attr.namespaceURI == "http://ns.vivo.com/photos/1.0/camera/") attrs["vivo.${attr.localName}"] =
                        attr.nodeValue
                    if (attr.namespaceURI == "http://ns.oplus.com/photos/1.0/camera/") attrs["oplus.${attr.localName}"] =
                        attr.nodeValue
                    // Container item attributes belong to the current element only and go into its
                    // own item map.
                    if (attr.namespaceURI == "http://ns.google.com/photos/1.0/container/item/") item[attr.localName] =
                        attr.nodeValue
                }
                val childNodes = el.childNodes
                for (k in 0 until childNodes.length) {
                    val childNode = childNodes.item(k)
                    if (childNode is Element) {
                        // Direct child elements in the item namespace merge into the same item, so
                        // an item may be written in attribute or element form; deeper descendants
                        // are visited later as elements of their own.
                        if (childNode.namespaceURI == "http://ns.google.com/photos/1.0/container/item/")
                            item[childNode.localName] = childNode.textContent.trim()
                    }

                }
                // Elements without item data add nothing, so container holds one map per element
                // that carried item fields.
                if (item.isNotEmpty()) container.add(item)
            }

            return XmpPacket(attrs, container)
        }

        /**
         * Schoolbook product of two 224-bit values into 14 limbs of r. Each later row i adds a[i]
         * * b into r[i..i+6] and stores its carry in r[i+7], which no earlier row reached. A step
         * can reach (2^32 - 1)^2 + 2(2^32 - 1) = 2^64 - 1, past the signed Long range, so ushr
         * extracts the carry. r must not share storage with a, since r[1..7] are written before
         * a[1..6] are read.
         */
        @JvmStatic
        fun multiply224(a: IntArray, b: IntArray, r: IntArray) {
            val b0 = b[0].toLong() and 4294967295L
            val b1 = b[1].toLong() and 4294967295L
            val b2 = b[2].toLong() and 4294967295L
            val b3 = b[3].toLong() and 4294967295L
            val b4 = b[4].toLong() and 4294967295L
            val b5 = b[5].toLong() and 4294967295L
            val b6 = b[6].toLong() and 4294967295L
            var c: Long = 0
            c += (a[0].toLong() and 4294967295L) * b0
            r[0] = c.toInt()
            c = c ushr 32
            c += (a[0].toLong() and 4294967295L) * b1
            r[1] = c.toInt()
            c = c ushr 32
            c += (a[0].toLong() and 4294967295L) * b2
            r[2] = c.toInt()
            c = c ushr 32
            c += (a[0].toLong() and 4294967295L) * b3
            r[3] = c.toInt()
            c = c ushr 32
            c += (a[0].toLong() and 4294967295L) * b4
            r[4] = c.toInt()
            c = c ushr 32
            c += (a[0].toLong() and 4294967295L) * b5
            r[5] = c.toInt()
            c = c ushr 32
            c += (a[0].toLong() and 4294967295L) * b6
            r[6] = c.toInt()
            // The first row's top word is stored rather than added, since r[7] holds nothing of
            // the product yet.
            r[7] = (c ushr 32).toInt()
            var ai: Int
            var j: Int
            var i = 1
            while (i < 7) {
                ai = a[i]
                c = 0
                c += (ai.toLong() and 4294967295L) * b0 + (r[i].toLong() and 4294967295L)
                r[i] = c.toInt()
                c = c ushr 32
                j = i + 1
                c += (ai.toLong() and 4294967295L) * b1 + (r[j].toLong() and 4294967295L)
                r[j] = c.toInt()
                c = c ushr 32
                j = i + 2
                c += (ai.toLong() and 4294967295L) * b2 + (r[j].toLong() and 4294967295L)
                r[j] = c.toInt()
                c = c ushr 32
                j = i + 3
                c += (ai.toLong() and 4294967295L) * b3 + (r[j].toLong() and 4294967295L)
                r[j] = c.toInt()
                c = c ushr 32
                j = i + 4
                c += (ai.toLong() and 4294967295L) * b4 + (r[j].toLong() and 4294967295L)
                r[j] = c.toInt()
                c = c ushr 32
                j = i + 5
                c += (ai.toLong() and 4294967295L) * b5 + (r[j].toLong() and 4294967295L)
                r[j] = c.toInt()
                c = c ushr 32
                j = i + 6
                c += (ai.toLong() and 4294967295L) * b6 + (r[j].toLong() and 4294967295L)
                r[j] = c.toInt()
                c = c ushr 32
                j = i + 7
                r[j] = c.toInt()
                ++i
            }
        }

        /**
         * Produces the 14-limb square of a 224-bit value. The loop stores the squares of limbs
         * 6..1 in r[2..13] as one concatenated number shifted right one bit; a0^2 is kept whole in
         * t. The code after it adds each cross product a[i] * a[j] with i > j once to that halved
         * sum. It then shifts every output word left by one, taking in the top bit of the word
         * below. Doubling restores the squares and counts each cross product twice, as a square
         * needs.
         */
        @JvmStatic
        fun square224(a: IntArray, r: IntArray) {
            val a0 = a[0].toLong() and 4294967295L
            var zzIndex = 14
            var c = 0
            var i = 6
            // Squares of limbs 6..1, stored shifted right by one bit.
            while (true) {
                val next = i - 1
                val aVal = a[i].toLong() and 4294967295L
                val xVal = aVal * aVal
                // The low bit of the previous, higher square, carried in c, becomes this word's
                // top bit, so the halving loses no bits.
                r[zzIndex - 1] = (c shl 31) or (xVal ushr 33).toInt()
                zzIndex -= 2
                r[zzIndex] = (xVal ushr 1).toInt()
                c = xVal.toInt()
                // Stops after limb 1; limb 0 is squared separately because the low word of its
                // square goes unshifted into r[0].
                if (next <= 0) {
                    break
                }
                i = next
            }
            val t = a0 * a0
            r[0] = t.toInt()
            val a1 = a[1].toLong() and 4294967295L
            val zz2 = r[2].toLong() and 4294967295L
            val t1 = a1 * a0 + ((t ushr 33) or ((c shl 31).toLong() and 4294967295L))
            val w1 = t1.toInt()
            // Bit 32 of a0^2, left out by the ushr 33 above, returns as the low bit of r[1].
            r[1] = ((t ushr 32).toInt() and 1) or (w1 shl 1)
            val a2 = a[2].toLong() and 4294967295L
            val zz3 = r[3].toLong() and 4294967295L
            val zz4 = r[4]
            val t2 = a2 * a0 + (zz2 + (t1 ushr 32))
            val w2 = t2.toInt()
            r[2] = (w2 shl 1) or (w1 ushr 31)
            val s3 = a2 * a1 + (t2 ushr 32) + zz3
            val s4 = (zz4.toLong() and 4294967295L) + (s3 ushr 32)
            val a3 = a[3].toLong() and 4294967295L
            val s5 = (r[5].toLong() and 4294967295L) + (s4 ushr 32)
            val s6 = (r[6].toLong() and 4294967295L) + (s5 ushr 32)
            val t3 = a3 * a0 + (s3 and 4294967295L)
            val w3 = t3.toInt()
            r[3] = (w2 ushr 31) or (w3 shl 1)
            val c2 = a3 * a1 + (t3 ushr 32) + (s4 and 4294967295L)
            val c3 = a3 * a2 + (c2 ushr 32) + (s5 and 4294967295L)
            val s6b = s6 + (c3 ushr 32)
            val a4 = a[4].toLong() and 4294967295L
            val s7 = (r[7].toLong() and 4294967295L) + (s6b ushr 32)
            val s8 = (r[8].toLong() and 4294967295L) + (s7 ushr 32)
            val t4 = a4 * a0 + (c2 and 4294967295L)
            val w4 = t4.toInt()
            r[4] = (w3 ushr 31) or (w4 shl 1)
            val c4 = a4 * a1 + (t4 ushr 32) + (c3 and 4294967295L)
            val c5 = a4 * a2 + (c4 ushr 32) + (s6b and 4294967295L)
            val c6 = a4 * a3 + (c5 ushr 32) + (s7 and 4294967295L)
            val s8b = s8 + (c6 ushr 32)
            val a5 = a[5].toLong() and 4294967295L
            val s9 = (r[9].toLong() and 4294967295L) + (s8b ushr 32)
            val s10 = (r[10].toLong() and 4294967295L) + (s9 ushr 32)
            val t5 = a5 * a0 + (c4 and 4294967295L)
            val w5 = t5.toInt()
            r[5] = (w4 ushr 31) or (w5 shl 1)
            val c7 = a5 * a1 + (t5 ushr 32) + (c5 and 4294967295L)
            val c8 = a5 * a2 + (c7 ushr 32) + (c6 and 4294967295L)
            val c9 = a5 * a3 + (c8 ushr 32) + (s8b and 4294967295L)
            val c10 = a5 * a4 + (c9 ushr 32) + (s9 and 4294967295L)
            val s10b = s10 + (c10 ushr 32)
            val a6 = a[6].toLong() and 4294967295L
            val s11 = (r[11].toLong() and 4294967295L) + (s10b ushr 32)
            val s12 = (r[12].toLong() and 4294967295L) + (s11 ushr 32)
            val t6 = a6 * a0 + (c7 and 4294967295L)
            val w6 = t6.toInt()
            r[6] = (w5 ushr 31) or (w6 shl 1)
            val c11 = a6 * a1 + (t6 ushr 32) + (c8 and 4294967295L)
            val c12 = a6 * a2 + (c11 ushr 32) + (c9 and 4294967295L)
            val c13 = a6 * a3 + (c12 ushr 32) + (c10 and 4294967295L)
            val c14 = a6 * a4 + (c13 ushr 32) + (s10b and 4294967295L)
            val c15 = a6 * a5 + (c14 ushr 32) + (s11 and 4294967295L)
            val s12b = s12 + (c15 ushr 32)
            val w7 = c11.toInt()
            r[7] = (w7 shl 1) or (w6 ushr 31)
            val w8 = c12.toInt()
            r[8] = (w7 ushr 31) or (w8 shl 1)
            val w9 = c13.toInt()
            r[9] = (w8 ushr 31) or (w9 shl 1)
            val w10 = c14.toInt()
            r[10] = (w9 ushr 31) or (w10 shl 1)
            val w11 = c15.toInt()
            r[11] = (w10 ushr 31) or (w11 shl 1)
            val w12 = s12b.toInt()
            r[12] = (w11 ushr 31) or (w12 shl 1)
            // The top word adds the final carry to the halved r[13] written by the loop, then
            // doubles it with the top bit of the word below.
            r[13] = ((r[13] + (s12b ushr 32).toInt()) shl 1) or (w12 ushr 31)
        }

        /**
         * r holds 14 limbs. Row j adds a[j] * b into r[j..j+6], then adds its carry and the
         * previous row's overflow zc into r[j+7], and whatever spills past r[j+7] becomes the new
         * zc. The returned value is the overflow out of r[13], at most 1.
         */
        @JvmStatic
        fun multiplyAdd224(a: IntArray, b: IntArray, r: IntArray): Int {
            // Adds the product a * b into r and returns the final carry.
            val b64 = b[0].toLong() and 4294967295L
            val b1L = b[1].toLong() and 4294967295L
            val b2L = b[2].toLong() and 4294967295L
            val b3L = b[3].toLong() and 4294967295L
            val b4L = b[4].toLong() and 4294967295L
            val b5L = b[5].toLong() and 4294967295L
            val b6L = b[6].toLong() and 4294967295L
            var zc: Long = 0
            for (j in 0..6) {
                val ai: Int = a[j]
                var c = (r[j].toLong() and 4294967295L) + (ai.toLong() and 4294967295L) * b64
                r[j] = c.toInt()
                c = (c ushr 32) + ((ai.toLong() and 4294967295L) * b1L) + (r[j + 1]
                    .toLong() and 4294967295L)
                r[j + 1] = c.toInt()
                c = (c ushr 32) + ((ai.toLong() and 4294967295L) * b2L) + (r[j + 2]
                    .toLong() and 4294967295L)
                r[j + 2] = c.toInt()
                c = (c ushr 32) + ((ai.toLong() and 4294967295L) * b3L) + (r[j + 3]
                    .toLong() and 4294967295L)
                r[j + 3] = c.toInt()
                c = (c ushr 32) + ((ai.toLong() and 4294967295L) * b4L) + (r[j + 4]
                    .toLong() and 4294967295L)
                r[j + 4] = c.toInt()
                c = (c ushr 32) + ((ai.toLong() and 4294967295L) * b5L) + (r[j + 5]
                    .toLong() and 4294967295L)
                r[j + 5] = c.toInt()
                c = (c ushr 32) + ((ai.toLong() and 4294967295L) * b6L) + (r[j + 6]
                    .toLong() and 4294967295L)
                r[j + 6] = c.toInt()
                c = (c ushr 32) + (r[j + 7].toLong() and 4294967295L) + zc
                r[j + 7] = c.toInt()
                zc = c ushr 32
            }
            return zc.toInt()
        }

        /**
         * Negative values and those needing more than 224 bits throw IllegalArgumentException, so
         * every accepted value fits seven limbs. toInt keeps the low 32 bits as a signed int: 2^32
         * + 5 becomes [5, 1, 0, 0, 0, 0, 0], and a limb of 0xFFFFFFFF is stored as -1.
         */
        @JvmStatic
        fun toLimbs224(value: BigInteger): IntArray {
            if (value.signum() < 0 ||
                value.bitLength() > 224
            ) {
                throw IllegalArgumentException()
            }
            return IntArray(7).apply {
                var remaining = value
                for (i in 0 until 7) {
                    this[i] = remaining.toInt() // 取低32位
                    remaining = remaining.shiftRight(32)
                }
            }
        }

        /**
         * Identical references, including two nulls, are equal; otherwise a null first argument
         * never is, and obj1's equals decides the rest.
         */
        @JvmStatic
        fun objectsEqual(obj1: Any?, obj2: Any?): Boolean {
            return obj1 === obj2 || obj1 != null && obj1 == obj2
        }

        /**
         * Image capture gets 5 only for targetState 2 and 1 otherwise. Video capture gets 3 unless
         * DeviceQuirks reports PreviewUnderExposureQuirk, which lowers it to 1. Every other
         * capture type gets 1.
         */
        @JvmStatic
        fun getSurfaceLevel(captureType: UseCaseConfigFactory.CaptureType, targetState: Int): Int {
            return when (captureType) {
                UseCaseConfigFactory.CaptureType.IMAGE_CAPTURE -> {
                    if (targetState == 2) 5 else 1
                }
                UseCaseConfigFactory.CaptureType.VIDEO_CAPTURE -> {
                    if (DeviceQuirks.get(PreviewUnderExposureQuirk::class.java) != null) 1 else 3
                }
                else -> {
                    1
                }
            }
        }

        /**
         * Takes the first content provider answering the LOAD_EMOJI_FONT action whose application
         * carries the system flag. It builds a FontRequest from that provider's authority, package
         * and signing certificates. Returns null when no such provider exists or the package
         * lookup fails; the failure is logged through Log.wtf.
         */
        @JvmStatic
        fun findEmojiFontProvider(context: Context): FontRequestEmojiCompatConfig? {
            var bestInfo: ProviderInfo? = null
            val pm: PackageManager = context.getPackageManager()
            AppUtils.checkNotNull(pm, "Package manager required to locate emoji font provider")
            val fontProviderIntent = Intent("androidx.content.action.LOAD_EMOJI_FONT")
            val resolveInfos: List<ResolveInfo> = pm.queryIntentContentProviders(fontProviderIntent, 0)
            for (info in resolveInfos) {
                val provider: ProviderInfo? = info.providerInfo
                if (provider != null) {
                    val appInfo: ApplicationInfo? = provider.applicationInfo
                    // Only a system-installed provider is accepted.
                    if (appInfo != null && (appInfo.flags and 1) == 1) {
                        bestInfo = provider
                        break
                    }
                }
            }
            var migrationList: FontRequest? = null
            if (bestInfo != null) {
                try {
                    // Flag 64 asks for the package signatures; every signature's bytes go into one
                    // list, passed as the single certificate set of the request.
                    val signatures: Array<Signature> =
                        pm.getPackageInfo(bestInfo.packageName, 64)
                            .signatures
                    val migrations: MutableList<ByteArray> = ArrayList()
                    for (signature in signatures) {
                        migrations.add(signature.toByteArray())
                    }
                    migrationList =
                        FontRequest(
                            bestInfo.authority,
                            bestInfo.packageName,
                            "emojicompat-emoji-font",
                            Collections.singletonList(migrations)
                        )
                } catch (e: PackageManager.NameNotFoundException) {
                    Log.wtf("emoji2.text.DefaultEmojiConfig", e)
                }
            }
            return if (migrationList != null) FontRequestEmojiCompatConfig(context, migrationList) else null
        }

        /**
         * Approximates the cube root of f. An initial guess comes from dividing the float's bit
         * pattern by three and adding a constant. Two Newton steps for x^3 = f follow, each
         * computing x - (x - f / x^2) / 3; for f = 8, a guess of 2.1 becomes about 2.005 after one
         * step.
         */
        @JvmStatic
        fun cbrtApprox(f: Float): Float {
            val jBits: Long = java.lang.Float.floatToRawIntBits(f).toLong() and 8589934591L
            val x1 =
                java.lang.Float.intBitsToFloat(((jBits / 3) + 709952852).toInt())
            val x2 = x1 - (x1 - f / (x1 * x1)) * 0.33333334f
            return x2 - (x2 - f / (x2 * x2)) * 0.33333334f
        }

        /**
         * Reuses the wrapper in refHolder while it still wraps the same database by ==. Any other
         * database gets a new DatabaseWrapper that replaces the stored one, so the holder keeps
         * one wrapper at a time.
         */
        @JvmStatic
        fun getOrCreateCache(refHolder: RefHolder, database: SQLiteDatabase): DatabaseWrapper {
            val cache = refHolder.database
            if (cache != null && cache.delegate == database) {
                return cache
            }
            val newCache = DatabaseWrapper(database)
            refHolder.database = newCache
            return newCache
        }

        /**
         * Returns the foreground composited over the background when that already meets
         * minContrast. Otherwise the colour's lightness moves toward white or black, whichever
         * contrasts more with the background, while hue is kept and chroma shrinks only as far as
         * the gamut needs. The goal is capped at the best contrast that extreme reaches, so an
         * unreachable minContrast still yields a colour.
         */
        @JvmStatic
        fun ensureContrast(minContrast: Double, foreground: Int, background: Int): Int {
            // Searches for a lightness between the color and black or white that reaches the requested contrast.
            val composite = androidx.core.graphics.ColorUtils.compositeColors(foreground, background)
            if (androidx.core.graphics.ColorUtils.calculateContrast(composite, background) >= minContrast) {
                return composite
            }
            // Starts as opaque white (-1) and is set to opaque black (-16777216) below when black
            // is the target. That extreme is returned if no search step reaches the goal.
            var result = -1
            val whiteContrast = androidx.core.graphics.ColorUtils.calculateContrast(-1, background)
            val blackContrast = androidx.core.graphics.ColorUtils.calculateContrast(-16777216, background)
            // On a white background, white contrasts 1:1 and black 21:1, so the target lightness
            // is 0 and colours are darkened.
            val targetLightness = if (whiteContrast > blackContrast) 1.0 else 0.0
            val target = Math.min(minContrast, Math.max(whiteContrast, blackContrast))
            val rgb = intArrayOf(Color.red(composite), Color.green(composite), Color.blue(composite))
            val linear = ArrayList<Double>(3)
            // Undoes the sRGB curve to get linear channels, the inverse of toRgbColor's encoding.
            for (k in 0 until 3) {
                val v = rgb[k] / 255.0
                linear.add(if (v <= 0.04045) v / 12.92 else Math.pow((v + 0.055) / 1.055, 2.4))
            }
            // Mixes the linear channels into three responses, takes their cube roots and
            // recombines them into a lightness and two opponent colour axes; the cubing inside the
            // loop inverts this.
            val lSum = linear[1] * 0.5363325363 + linear[0] * 0.4122214708
            val lRoot = Math.cbrt(linear[2] * 0.0514459929 + lSum)
            val mSum = linear[1] * 0.6806995451 + linear[0] * 0.2119034982
            val mRoot = Math.cbrt(linear[2] * 0.1073969566 + mSum)
            val sSum = linear[1] * 0.2817188376 + linear[0] * 0.0883024619
            val sRoot = Math.cbrt(linear[2] * 0.6299787005 + sSum)
            val lightness = 0.793617785 * mRoot + 0.2104542553 * lRoot - 0.0040720468 * sRoot
            val greenRed = 0.4505937099 * sRoot + (1.9779984951 * lRoot - 2.428592205 * mRoot)
            val blueYellow = mRoot * 0.7827717662 + lRoot * 0.0259040371 - sRoot * 0.808675766
            if (targetLightness != 1.0) {
                result = -16777216
            }
            // Binary search over the fraction mid of the way from the original lightness to the
            // extreme: 0 keeps the colour and 1 reaches black or white. A passing step sets hi =
            // mid to try a smaller change, and a failing one raises lo. After 24 halvings, result
            // holds the smallest passing shift found, to within 1/2^24 of the range.
            var hi = 1.0
            var lo = 0.0
            for (step in 0 until 24) {
                val mid = (lo + hi) / 2
                val newLightness = (targetLightness - lightness) * mid + lightness
                var channels = DoubleArray(0)
                var attempt = 0
                var chroma = 1.0
                var color = 0
                // Shrinks the chroma until the color fits into the sRGB gamut.
                search@ while (true) {
                    // After 64 shrinks chroma is 0.9^64, about 0.0012, and the channels are
                    // converted anyway through toRgbColor's 0..1 bounds.
                    if (attempt >= 64) {
                        color = toRgbColor(channels)
                        break
                    }
                    val lCube = Math.pow(0.2158037573 * blueYellow * chroma + (0.3963377774 * greenRed * chroma + newLightness), 3.0)
                    val mCube = Math.pow(newLightness - 0.1055613458 * greenRed * chroma - 0.0638541728 * blueYellow * chroma, 3.0)
                    val sCube = Math.pow(newLightness - 0.0894841775 * greenRed * chroma - 1.291485548 * blueYellow * chroma, 3.0)
                    channels = doubleArrayOf(
                        0.2309699292 * sCube + (4.0767416621 * lCube - 3.3077115913 * mCube),
                        2.6097574011 * mCube + -1.2684380046 * lCube - 0.3413193965 * sCube,
                        sCube * 1.707614701 + (-0.0041960863 * lCube - mCube * 0.7034186147)
                    )
                    for (channel in channels) {
                        // A tolerance of 1e-6 at both ends accepts rounding noise, and the negated
                        // comparisons also treat NaN as out of gamut.
                        if (!(-1e-06 <= channel) || !(channel <= 1.000001)) {
                            chroma *= 0.9
                            attempt++
                            continue@search
                        }
                    }
                    color = toRgbColor(channels)
                    break
                }
                // Contrast is measured on the rounded 8-bit colour that would be returned, not on
                // the continuous value.
                if (androidx.core.graphics.ColorUtils.calculateContrast(color, background) >= target) {
                    result = color
                    hi = mid
                } else {
                    lo = mid
                }
            }
            return result
        }

        /**
         * Tries three sources in turn: Jsoup's text of the parsed HTML, a regex strip of tags and
         * five entities, and then fallbackContent trimmed. The first nonblank one wins, and ""
         * comes back when all are blank or an exception escapes. On the regex path
         * "<p>a&nbsp;&amp; b</p>" loses its tags, the entities become a space and "&", and it ends
         * as "a & b".
         */
        @JvmStatic
        fun extractPlainText(htmlContent: String, fallbackContent: String?): String {
            return try {
                // 纯文本提取实现，移除HTML标签但保留文字内容
                try {
                    // 首先尝试使用Jsoup解析HTML
                    val doc = org.jsoup.parser.Parser.htmlParser()
                    // A limit of 0 keeps no parse errors, while malformed markup is still parsed.
                    doc.setTrackErrors(0)
                    val document = doc.parseInput(StringReader(htmlContent), "")

                    // 提取纯文本内容
                    val text = document.text().trim()

                    if (!text.isBlank()) {
                        Log.i(
                            "HtmlFallbackHandler",
                            "${Thread.currentThread().name}:Jsoup提取纯文本成功"
                        )
                        // Returns straight out of extractPlainText, so the regex path runs only
                        // when Jsoup yields blank text or throws.
                        return text
                    }
                } catch (e: Exception) {
                    // Jsoup 提取失败
                    Log.w(
                        "HtmlFallbackHandler",
                        "${Thread.currentThread().name}:Jsoup提取失败，使用正则提取: ${e.message}"
                    )
                }

                // 如果Jsoup未能提取到文本，使用正则方法提取纯文本
                // 先移除所有HTML标签，但保留标签内的文本内容
                val plainText = htmlContent
                    .replace("<[^>]+>".toRegex(), "") // 移除HTML标签
                    .replace("&nbsp;", " ") // 替换&nbsp;为空格
                    .replace("&amp;", "&") // 替换&amp;为&
                    .replace("&lt;", "<") // 替换&lt;为<
                    .replace("&gt;", ">") // 替换&gt;为>
                    .replace("&quot;", "\"") // 替换&quot;为"
                    .replace("\\s+".toRegex(), " ") // 将连续空白替换为单个空格
                    .trim()

                // Blank regex output moves on to fallbackContent, and a null or blank fallback
                // gives "".
                if (!plainText.isBlank()) {
                    Log.i("HtmlFallbackHandler", "${Thread.currentThread().name}:正则提取纯文本成功")
                    plainText
                } else if (fallbackContent != null && !fallbackContent.isBlank()) {
                    Log.i("HtmlFallbackHandler", "${Thread.currentThread().name}:使用fallbackContent作为兜底")
                    fallbackContent.trim()
                } else {
                    ""
                }
            } catch (e: Exception) {
                // localizedMessage may be null and then shows up as the text "null" in the log
                // line.
                val message = "纯文本提取完全失败: ${e.localizedMessage}"
                Log.e(
                    "HtmlFallbackHandler",
                    "${Thread.currentThread().name}:$message localizedMessage:null"
                )
                // 纯文本提取失败，返回空字符串
                ""
            }
        }
    }

    /**
     * The only abstract member; a subclass must supply it, while none of the companion helpers
     * needs an instance.
     */
    abstract fun apply(target: Any, x: Float, y: Float)
}
