package app.util6

import android.animation.TimeInterpolator
import android.content.Context
import android.graphics.Path
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.view.animation.AnimationUtils
import android.view.animation.Interpolator
import android.view.animation.PathInterpolator
import androidx.camera.core.impl.I_2
import androidx.core.view.ViewCompat
import layout.PreferenceFactory
import org.bouncycastle.asn1.ASN1ObjectIdentifier
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers
import org.bouncycastle.util.Pack
import cache.search.CloudCacheItem
import cache.search.CacheSearchResult
import cache.search.DriveCache
import com.lp.common.cloud.data.webdav.DriveType
import com.lp.diary.time.lock.feature.location.DiaryDao
import dev.mediapicker.kit.MediaKind
import org.jsoup.nodes.Element
import android.text.Html
import org.ccil.cowan.tagsoup.HTMLSchema
import box.MotionPhotoMuxer
import notebook.NotebookReadingOptions
import notebook.NotebookReadingPreferences
import notebook.NotebookVideoPreferences
import org.json.JSONObject
import org.jsoup.select.Elements
import org.xml.sax.SAXNotRecognizedException
import org.xml.sax.SAXNotSupportedException
import androidx.core.graphics.PathParser
import primitives.DigitTable
import primitives.IntArrayList
import com.google.android.material.resources.MaterialAttributes
import com.google.android.material.shape.CornerTreatment
import com.google.android.material.shape.CutCornerTreatment
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.RoundedCornerTreatment
import org.ccil.cowan.tagsoup.Parser as HtmlParser
import java.math.BigInteger
import java.util.Arrays
import java.util.Collections

abstract class MediaUtils {
    companion object {
        @JvmField
        var useCaseAdapterProvider: DiaryDao? = null

        /**
         * Clamps value into the range from min to 1073741823. Before that,
         * ErrorReporter.checkArguments receives the condition min <= 1073741823 and the message
         * for a min above that bound. With min 10, value 5 gives 10, value 20 gives 20 and value
         * 2000000000 gives 1073741823.
         */
        @JvmStatic
        fun clampToMax(
            value: Int,
            min: Int
        ): Int {
            ErrorReporter.checkArguments(min, 1073741823, "min (%s) must be less than or equal to max (%s)", min <= 1073741823)
            return Math.min(Math.max(value, min), 1073741823)
        }

        /**
         * Copies the eight limbs x[0..7] into z starting at zOff. z needs at least zOff + 8
         * entries; with fewer, an ArrayIndexOutOfBoundsException is thrown after the earlier words
         * have already been written.
         */
        @JvmStatic
        fun copyLimbs(
            x: IntArray,
            z: IntArray,
            zOff: Int
        ) {
            z[zOff] = x[0]
            z[zOff + 1] = x[1]
            z[zOff + 2] = x[2]
            z[zOff + 3] = x[3]
            z[zOff + 4] = x[4]
            z[zOff + 5] = x[5]
            z[zOff + 6] = x[6]
            z[zOff + 7] = x[7]
        }

        /**
         * Copies four 64-bit words of x into z[zOff..zOff + 3]. The offset comes first in the
         * parameter list here, unlike copyLimbs, so callers must not swap the arguments by habit.
         */
        @JvmStatic
        fun copyLongsAt(
            zOff: Int,
            x: LongArray,
            z: LongArray
        ) {
            z[zOff] = x[0]
            z[zOff + 1] = x[1]
            z[zOff + 2] = x[2]
            z[zOff + 3] = x[3]
        }

        /**
         * Copies x[0..3] into z[0..3]. This is the four-word LongArray form of a 256-bit value,
         * the same form read by equalsLongs, isZeroLongs, isOneLongs and longsToBigInteger.
         */
        @JvmStatic
        fun copyLongs(
            x: LongArray,
            z: LongArray
        ) {
            z[0] = x[0]
            z[1] = x[1]
            z[2] = x[2]
            z[3] = x[3]
        }

        /**
         * Maps a corner code to a new treatment: 0 is rounded and 1 is cut. Any other value,
         * negatives included, falls back to rounded, so unknown codes never throw.
         */
        @JvmStatic
        fun createCornerTreatment(type: Int): CornerTreatment =
            when (type) {
                0 -> RoundedCornerTreatment()
                1 -> CutCornerTreatment()
                else -> RoundedCornerTreatment()
            }

        @JvmStatic
        fun isNullOrEmpty(str: String?): Boolean = str == null || str.isEmpty()

        /**
         * Adds two 256-bit values limb by limb into z and returns the carry out of the top limb, 0
         * or 1. Each limb is widened to an unsigned Long, so two limbs plus a carry fit in 33 bits
         * and ushr 32 yields the next carry. For example, x[0] = 0xFFFFFFFF and y[0] = 1 store 0
         * in z[0] and carry 1 into limb 1. z may be the same array as x or y because each limb is
         * read before it is written.
         */
        @JvmStatic
        fun addLimbs(
            x: IntArray,
            y: IntArray,
            z: IntArray
        ): Int {
            var c =
                (x[0].toLong() and 0xFFFFFFFFL) + (y[0].toLong() and 0xFFFFFFFFL)
            z[0] = c.toInt()
            for (i in 1..7) {
                c =
                    (x[i].toLong() and 0xFFFFFFFFL) + (y[i].toLong() and 0xFFFFFFFFL) + (c ushr 32)
                z[i] = c.toInt()
            }
            return (c ushr 32).toInt()
        }

        /**
         * Like addLimbs, but it accumulates: z becomes x + y + z. The returned carry can be 0, 1
         * or 2, because three full limbs plus a carry reach 3 * 2^32 - 1 at most.
         */
        @JvmStatic
        fun addLimbsWithCarry(
            x: IntArray,
            y: IntArray,
            z: IntArray
        ): Int {
            var c =
                (x[0].toLong() and 0xFFFFFFFFL) + (y[0].toLong() and 0xFFFFFFFFL) +
                        (z[0].toLong() and 0xFFFFFFFFL)
            z[0] = c.toInt()
            for (i in 1..7) {
                c =
                    (x[i].toLong() and 0xFFFFFFFFL) + (y[i].toLong() and 0xFFFFFFFFL) +
                            (z[i].toLong() and 0xFFFFFFFFL) + (c ushr 32)
                z[i] = c.toInt()
            }
            return (c ushr 32).toInt()
        }

        /**
         * Computes z = x - y over eight limbs and returns the borrow as 0 or -1. The difference
         * stays in a signed Long and is shifted with shr, so a negative step passes -1 into the
         * next limb. For example, x[0] = 0 and y[0] = 1 leave 0xFFFFFFFF in z[0] and a borrow of
         * -1.
         */
        @JvmStatic
        fun subtractLimbs(
            x: IntArray,
            y: IntArray,
            z: IntArray
        ): Int {
            var c =
                (x[0].toLong() and 0xFFFFFFFFL) - (y[0].toLong() and 0xFFFFFFFFL)
            z[0] = c.toInt()
            for (i in 1..7) {
                c =
                    (x[i].toLong() and 0xFFFFFFFFL) - (y[i].toLong() and 0xFFFFFFFFL) + (c shr 32)
                z[i] = c.toInt()
            }
            return (c shr 32).toInt()
        }

        /**
         * Adds eight limbs of x starting at xOff into eight limbs of z starting at zOff, plus
         * carryIn read as unsigned, and returns the carry out of the top limb. The words of z
         * outside zOff..zOff + 7 are left unchanged.
         */
        @JvmStatic
        fun addLimbsAtOffset(
            xOff: Int,
            zOff: Int,
            x: IntArray,
            z: IntArray,
            carryIn: Int
        ): Int {
            var c = (x[xOff].toLong() and 0xFFFFFFFFL) +
                    (z[zOff].toLong() and 0xFFFFFFFFL) + (carryIn.toLong() and 0xFFFFFFFFL)
            z[zOff] = c.toInt()
            for (k in 1..7) {
                c =
                    (x[xOff + k].toLong() and 0xFFFFFFFFL) + (z[zOff + k].toLong() and 0xFFFFFFFFL) + (c ushr 32)
                z[zOff + k] = c.toInt()
            }
            return (c ushr 32).toInt()
        }

        /**
         * Writes x[xOff..xOff + 7] - y[yOff..yOff + 7] into z[0..7], always starting z at index 0,
         * and drops the final borrow. conditionalSubtract orders the operands so that no borrow
         * remains.
         */
        @JvmStatic
        fun subtractLimbsAtOffsets(
            xOff: Int,
            yOff: Int,
            x: IntArray,
            y: IntArray,
            z: IntArray
        ) {
            var c =
                (x[xOff].toLong() and 0xFFFFFFFFL) - (y[yOff].toLong() and 0xFFFFFFFFL)
            z[0] = c.toInt()
            for (k in 1..6) {
                c =
                    (x[xOff + k].toLong() and 0xFFFFFFFFL) - (y[yOff + k].toLong() and 0xFFFFFFFFL) + (c shr 32)
                z[k] = c.toInt()
            }
            z[7] =
                ((x[xOff + 7].toLong() and 0xFFFFFFFFL) - (y[yOff + 7].toLong() and 0xFFFFFFFFL) + (c shr 32)).toInt()
        }

        /**
         * Adds the upper half of [x] to words 16..23 of [zz] and writes the sum to both arrays.
         */
        @JvmStatic
        fun addHighHalf(
            x: IntArray,
            zz: IntArray
        ): Int {
            // Both arrays are indexed past their first half: x needs 16 entries and zz needs 24.
            // The sums run from the low word up, and the return value is the carry out of the top
            // word, 0 or 1.
            var c =
                (x[8].toLong() and 0xFFFFFFFFL) + (zz[16].toLong() and 0xFFFFFFFFL)
            zz[16] = c.toInt().also { x[8] = it }
            for (i in 1..7) {
                c =
                    (x[8 + i].toLong() and 0xFFFFFFFFL) + (zz[16 + i].toLong() and 0xFFFFFFFFL) + (c ushr 32)
                zz[16 + i] = c.toInt().also { x[8 + i] = it }
            }
            return (c ushr 32).toInt()
        }

        /**
         * Computes z = z - x in place with the same signed borrow chain as subtractLimbs. The
         * borrow out of z[7] is discarded, so when x exceeds z the result wraps modulo 2^256.
         */
        @JvmStatic
        fun subtractInPlace(
            x: IntArray,
            z: IntArray
        ) {
            var c =
                (z[0].toLong() and 0xFFFFFFFFL) - (x[0].toLong() and 0xFFFFFFFFL)
            z[0] = c.toInt()
            for (i in 1..6) {
                c =
                    (z[i].toLong() and 0xFFFFFFFFL) - (x[i].toLong() and 0xFFFFFFFFL) + (c shr 32)
                z[i] = c.toInt()
            }
            z[7] =
                ((z[7].toLong() and 0xFFFFFFFFL) - (x[7].toLong() and 0xFFFFFFFFL) + (c shr 32)).toInt()
        }

        /**
         * Writes |upper half of [xx] - [y]| to [z]; returns true when the upper half is the larger one.
         */
        @JvmStatic
        fun conditionalSubtract(
            xx: IntArray,
            y: IntArray,
            z: IntArray
        ): Boolean {
            // Scans from the most significant limb down, and the first unequal pair decides. If
            // all eight pairs match, greaterOrEqual stays true and the subtraction writes zero.
            var i = 7
            var greaterOrEqual = true
            while (true) {
                if (i < 0) {
                    break
                }
                val xi = xx[8 + i].toLong() and 0xFFFFFFFFL
                val yi = y[i].toLong() and 0xFFFFFFFFL
                if (xi < yi) {
                    greaterOrEqual = false
                    break
                } else if (xi > yi) {
                    break
                } else {
                    i -= 1
                }
            }
            // The first branch subtracts y from the upper half of xx (offset 8). The else branch
            // swaps the operands, so the stored difference is never negative.
            if (greaterOrEqual) {
                subtractLimbsAtOffsets(8, 0, xx, y, z)
            } else {
                subtractLimbsAtOffsets(0, 8, y, xx, z)
            }
            return greaterOrEqual
        }

        @JvmStatic
        fun equalsLimbs(
            x: IntArray,
            y: IntArray
        ): Boolean {
            // Compares from the top limb down and returns at the first difference; all eight equal
            // means the values are equal.
            for (i in 7 downTo 0) {
                if (x[i] != y[i]) {
                    return false
                }
            }
            return true
        }

        @JvmStatic
        fun equalsLongs(
            x: LongArray,
            y: LongArray
        ): Boolean {
            for (i in 3 downTo 0) {
                if (x[i] != y[i]) {
                    return false
                }
            }
            return true
        }

        /**
         * Zero means all eight limbs are 0; the loop stops at the first nonzero limb.
         */
        @JvmStatic
        fun isZero(x: IntArray): Boolean {
            for (i in 0..7) {
                if (x[i] != 0) {
                    return false
                }
            }
            return true
        }

        @JvmStatic
        fun isZeroLongs(x: LongArray): Boolean {
            for (i in 0..3) {
                if (x[i] != 0L) {
                    return false
                }
            }
            return true
        }

        /**
         * Splits a non-negative value of at most 256 bits into eight limbs, least significant
         * first; negative or longer input throws IllegalArgumentException. Each step keeps the low
         * 32 bits via toInt and then shifts the rest down. For example, 2^32 + 5 gives limbs[0] =
         * 5, limbs[1] = 1 and zeros above.
         */
        @JvmStatic
        fun toLimbs256(value: BigInteger): IntArray {
            var remaining = value
            if (remaining.signum() < 0 || remaining.bitLength() > 256) {
                throw IllegalArgumentException()
            }
            val limbs = IntArray(8)
            for (i in 0..7) {
                limbs[i] = remaining.toInt()
                remaining = remaining.shiftRight(32)
            }
            return limbs
        }

        /**
         * Lays the limbs out big-endian in 32 bytes, with limb i at byte offset (7 - i) * 4, so
         * limb 7 fills bytes 0..3. Zero limbs are skipped because the new array already holds
         * zeros. The signum-1 constructor reads the bytes as an unsigned magnitude, so a set top
         * bit never yields a negative number.
         */
        @JvmStatic
        fun intsToBigInteger(x: IntArray): BigInteger {
            val bytes = ByteArray(32)
            for (i in 0..7) {
                val limb = x[i]
                if (limb != 0) {
                    Pack.intToBigEndian(limb, bytes, (7 - i) shl 2)
                }
            }
            return BigInteger(1, bytes)
        }

        /**
         * Same layout with four 64-bit words: word i goes to byte offset (3 - i) * 8.
         */
        @JvmStatic
        fun longsToBigInteger(x: LongArray): BigInteger {
            val bytes = ByteArray(32)
            for (i in 0..3) {
                val limb = x[i]
                if (limb != 0L) {
                    Pack.longToBigEndian(limb, bytes, (3 - i) shl 3)
                }
            }
            return BigInteger(1, bytes)
        }

        /**
         * The value is one only when limb 0 is exactly 1 and limbs 1..7 are zero. For example,
         * x[0] = 1 with x[5] = 1 is not one.
         */
        @JvmStatic
        fun isOne(x: IntArray): Boolean {
            if (x[0] != 1) {
                return false
            }
            for (i in 1..7) {
                if (x[i] != 0) {
                    return false
                }
            }
            return true
        }

        @JvmStatic
        fun isOneLongs(x: LongArray): Boolean {
            if (x[0] != 1L) {
                return false
            }
            for (i in 1..3) {
                if (x[i] != 0L) {
                    return false
                }
            }
            return true
        }

        /**
         * The parity of the 256-bit value, read from bit 0 of the least significant limb.
         */
        @JvmStatic
        fun getLowBit(x: IntArray): Int {
            return x[0] and 1
        }

        /**
         * Schoolbook product of two 256-bit values into the 16-word zz, least significant word
         * first. The first pass writes x0 times y straight into zz[0..8], so zz need not be
         * cleared beforehand. Each later pass adds xi times y into zz[i..i + 7] and writes its
         * last carry into zz[i + 8], a word no earlier pass has set. Each step, a 32-by-32-bit
         * product plus two 32-bit addends, fits in 64 bits and is read unsigned through ushr. zz
         * must not share storage with x, because its words are written while x is still being
         * read.
         */
        @JvmStatic
        fun multiply(
            x: IntArray,
            y: IntArray,
            zz: IntArray
        ) {
            val y0 = y[0].toLong() and 0xFFFFFFFFL
            val y1 = y[1].toLong() and 0xFFFFFFFFL
            val y2 = y[2].toLong() and 0xFFFFFFFFL
            val y3 = y[3].toLong() and 0xFFFFFFFFL
            val y4 = y[4].toLong() and 0xFFFFFFFFL
            val y5 = y[5].toLong() and 0xFFFFFFFFL
            val y6 = y[6].toLong() and 0xFFFFFFFFL
            val y7 = y[7].toLong() and 0xFFFFFFFFL
            val x0 = x[0].toLong() and 0xFFFFFFFFL
            val t0 = x0 * y0
            zz[0] = t0.toInt()
            val t1 = x0 * y1 + (t0 ushr 32)
            zz[1] = t1.toInt()
            val t2 = x0 * y2 + (t1 ushr 32)
            zz[2] = t2.toInt()
            val t3 = x0 * y3 + (t2 ushr 32)
            zz[3] = t3.toInt()
            val t4 = x0 * y4 + (t3 ushr 32)
            zz[4] = t4.toInt()
            val t5 = x0 * y5 + (t4 ushr 32)
            zz[5] = t5.toInt()
            val t6 = x0 * y6 + (t5 ushr 32)
            zz[6] = t6.toInt()
            val t7 = x0 * y7 + (t6 ushr 32)
            zz[7] = t7.toInt()
            zz[8] = (t7 ushr 32).toInt()
            for (i in 1..7) {
                val xi = x[i].toLong() and 0xFFFFFFFFL
                val u0 = xi * y0 + (zz[i].toLong() and 0xFFFFFFFFL)
                zz[i] = u0.toInt()
                val u1 = xi * y1 + (zz[i + 1].toLong() and 0xFFFFFFFFL) + (u0 ushr 32)
                zz[i + 1] = u1.toInt()
                val u2 = xi * y2 + (zz[i + 2].toLong() and 0xFFFFFFFFL) + (u1 ushr 32)
                zz[i + 2] = u2.toInt()
                val u3 = xi * y3 + (zz[i + 3].toLong() and 0xFFFFFFFFL) + (u2 ushr 32)
                zz[i + 3] = u3.toInt()
                val u4 = xi * y4 + (zz[i + 4].toLong() and 0xFFFFFFFFL) + (u3 ushr 32)
                zz[i + 4] = u4.toInt()
                val u5 = xi * y5 + (zz[i + 5].toLong() and 0xFFFFFFFFL) + (u4 ushr 32)
                zz[i + 5] = u5.toInt()
                val u6 = xi * y6 + (zz[i + 6].toLong() and 0xFFFFFFFFL) + (u5 ushr 32)
                zz[i + 6] = u6.toInt()
                val u7 = xi * y7 + (zz[i + 7].toLong() and 0xFFFFFFFFL) + (u6 ushr 32)
                zz[i + 7] = u7.toInt()
                zz[i + 8] = (u7 ushr 32).toInt()
            }
        }

        /**
         * Adds the product x times y onto the existing 16 words of zz and returns the carry out of
         * zz[15], 0 or 1. Unlike multiply, each pass also adds the old zz[i + 8] and the carry
         * left by the previous pass, so the carry chains across passes. For example, a zz already
         * at its maximum returns 1 for any nonzero product.
         */
        @JvmStatic
        fun multiplyAddInto(
            x: IntArray,
            y: IntArray,
            zz: IntArray
        ): Int {
            val y0 = y[0].toLong() and 0xFFFFFFFFL
            val y1 = y[1].toLong() and 0xFFFFFFFFL
            val y2 = y[2].toLong() and 0xFFFFFFFFL
            val y3 = y[3].toLong() and 0xFFFFFFFFL
            val y4 = y[4].toLong() and 0xFFFFFFFFL
            val y5 = y[5].toLong() and 0xFFFFFFFFL
            val y6 = y[6].toLong() and 0xFFFFFFFFL
            val y7 = y[7].toLong() and 0xFFFFFFFFL
            var carry = 0L
            for (i in 0..7) {
                val xi = x[i].toLong() and 0xFFFFFFFFL
                val u0 = xi * y0 + (zz[i].toLong() and 0xFFFFFFFFL)
                zz[i] = u0.toInt()
                val u1 = xi * y1 + (zz[i + 1].toLong() and 0xFFFFFFFFL) + (u0 ushr 32)
                zz[i + 1] = u1.toInt()
                val u2 = xi * y2 + (zz[i + 2].toLong() and 0xFFFFFFFFL) + (u1 ushr 32)
                zz[i + 2] = u2.toInt()
                val u3 = xi * y3 + (zz[i + 3].toLong() and 0xFFFFFFFFL) + (u2 ushr 32)
                zz[i + 3] = u3.toInt()
                val u4 = xi * y4 + (zz[i + 4].toLong() and 0xFFFFFFFFL) + (u3 ushr 32)
                zz[i + 4] = u4.toInt()
                val u5 = xi * y5 + (zz[i + 5].toLong() and 0xFFFFFFFFL) + (u4 ushr 32)
                zz[i + 5] = u5.toInt()
                val u6 = xi * y6 + (zz[i + 6].toLong() and 0xFFFFFFFFL) + (u5 ushr 32)
                zz[i + 6] = u6.toInt()
                val u7 = xi * y7 + (zz[i + 7].toLong() and 0xFFFFFFFFL) + (u6 ushr 32)
                zz[i + 7] = u7.toInt()
                carry =
                    (u7 ushr 32) + (zz[i + 8].toLong() and 0xFFFFFFFFL) + carry
                zz[i + 8] = carry.toInt()
                carry = carry ushr 32
            }
            return carry.toInt()
        }

        /**
         * Squares a 256-bit value into all 16 words of zz. The loop stores halved squares of limbs
         * 7 down to 1. The block after it adds x0 squared and each cross product xi times xj with
         * i > j exactly once, then shifts every word left by one bit. That doubling restores the
         * squares and turns each cross product into the 2 * xi * xj term of the square.
         * PreferenceFactory.mulAdd results are used as 64-bit accumulators: their low 32 bits stay
         * in the column and their upper bits move up.
         */
        @JvmStatic
        fun squareLimbs(
            x: IntArray,
            zz: IntArray
        ) {
            val x0 = x[0].toLong() and 0xFFFFFFFFL
            // zzPos walks down from 16, two words per limb, so limb i's halved square lands in
            // zz[2i] and zz[2i + 1]; limb 7 fills zz[14] and zz[15]. lowWord passes each square's
            // low word down so that its dropped bit becomes the top bit of the word below.
            var zzPos = 16
            var lowWord = 0
            var i = 7
            // Squares of the upper limbs, stored shifted right by one bit
            while (true) {
                val next = i - 1
                val xi = x[i].toLong() and 0xFFFFFFFFL
                val square = xi * xi
                zz[zzPos - 1] = (lowWord shl 31) or (square ushr 33).toInt()
                zzPos -= 2
                zz[zzPos] = (square ushr 1).toInt()
                lowWord = square.toInt()
                // Reached right after limb 1, so the loop never squares limb 0. x0 squared is
                // handled here: its low 33 bits go directly into zz[0] and bit 0 of zz[1]. Only
                // its remaining bits, merged with the low bit of limb 1's square still held in
                // lowWord, join the halved layout.
                if (next <= 0) {
                    val p0 = x0 * x0
                    zz[0] = p0.toInt()
                    val x1 = x[1].toLong() and 0xFFFFFFFFL
                    val zz2 = zz[2].toLong() and 0xFFFFFFFFL
                    val t1 = x1 * x0 + ((p0 ushr 33) or ((lowWord shl 31).toLong() and 0xFFFFFFFFL))
                    val w1 = t1.toInt()
                    zz[1] = ((p0 ushr 32).toInt() and 1) or (w1 shl 1)
                    val x2 = x[2].toLong() and 0xFFFFFFFFL
                    val zz3 = zz[3].toLong() and 0xFFFFFFFFL
                    val zz4 = zz[4]
                    val t2 = x2 * x0 + (zz2 + (t1 ushr 32))
                    val w2 = t2.toInt()
                    // Each zz[k] takes the low 31 bits of column k shifted up one place, plus the
                    // top bit of column k - 1. This is the one-bit left shift that doubles the
                    // halved sum.
                    zz[2] = (w2 shl 1) or (w1 ushr 31)
                    val acc3 = PreferenceFactory.mulAdd(x2, x1, t2 ushr 32, zz3)
                    // Carries that run past the column being built are pushed up through the zz*s
                    // and zz*t values before those words are read, so every column sees all
                    // carries from below.
                    val zz4s = (zz4.toLong() and 0xFFFFFFFFL) + (acc3 ushr 32)
                    val x3 = x[3].toLong() and 0xFFFFFFFFL
                    val zz5s = (zz[5].toLong() and 0xFFFFFFFFL) + (zz4s ushr 32)
                    val zz6s = (zz[6].toLong() and 0xFFFFFFFFL) + (zz5s ushr 32)
                    val t3 = x3 * x0 + (acc3 and 0xFFFFFFFFL)
                    val w3 = t3.toInt()
                    zz[3] = (w2 ushr 31) or (w3 shl 1)
                    val acc4 = PreferenceFactory.mulAdd(x3, x1, t3 ushr 32, zz4s and 0xFFFFFFFFL)
                    val acc5 = PreferenceFactory.mulAdd(x3, x2, acc4 ushr 32, zz5s and 0xFFFFFFFFL)
                    val zz6t = zz6s + (acc5 ushr 32)
                    val x4 = x[4].toLong() and 0xFFFFFFFFL
                    val zz7s = (zz[7].toLong() and 0xFFFFFFFFL) + (zz6t ushr 32)
                    val zz8s = (zz[8].toLong() and 0xFFFFFFFFL) + (zz7s ushr 32)
                    val t4 = x4 * x0 + (acc4 and 0xFFFFFFFFL)
                    val w4 = t4.toInt()
                    zz[4] = (w3 ushr 31) or (w4 shl 1)
                    val acc6 = PreferenceFactory.mulAdd(x4, x1, t4 ushr 32, acc5 and 0xFFFFFFFFL)
                    val acc7 = PreferenceFactory.mulAdd(x4, x2, acc6 ushr 32, zz6t and 0xFFFFFFFFL)
                    val acc8 = PreferenceFactory.mulAdd(x4, x3, acc7 ushr 32, zz7s and 0xFFFFFFFFL)
                    val zz8t = zz8s + (acc8 ushr 32)
                    val x5 = x[5].toLong() and 0xFFFFFFFFL
                    val zz9s = (zz[9].toLong() and 0xFFFFFFFFL) + (zz8t ushr 32)
                    val zz10s = (zz[10].toLong() and 0xFFFFFFFFL) + (zz9s ushr 32)
                    val t5 = x5 * x0 + (acc6 and 0xFFFFFFFFL)
                    val w5 = t5.toInt()
                    zz[5] = (w4 ushr 31) or (w5 shl 1)
                    val acc9 = PreferenceFactory.mulAdd(x5, x1, t5 ushr 32, acc7 and 0xFFFFFFFFL)
                    val acc10 = PreferenceFactory.mulAdd(x5, x2, acc9 ushr 32, acc8 and 0xFFFFFFFFL)
                    val acc11 = PreferenceFactory.mulAdd(x5, x3, acc10 ushr 32, zz8t and 0xFFFFFFFFL)
                    val acc12 = PreferenceFactory.mulAdd(x5, x4, acc11 ushr 32, zz9s and 0xFFFFFFFFL)
                    val zz10t = zz10s + (acc12 ushr 32)
                    val x6 = x[6].toLong() and 0xFFFFFFFFL
                    val zz11s = (zz[11].toLong() and 0xFFFFFFFFL) + (zz10t ushr 32)
                    val zz12s = (zz[12].toLong() and 0xFFFFFFFFL) + (zz11s ushr 32)
                    val t6 = x6 * x0 + (acc9 and 0xFFFFFFFFL)
                    val w6 = t6.toInt()
                    zz[6] = (w5 ushr 31) or (w6 shl 1)
                    val acc13 = PreferenceFactory.mulAdd(x6, x1, t6 ushr 32, acc10 and 0xFFFFFFFFL)
                    val acc14 = PreferenceFactory.mulAdd(x6, x2, acc13 ushr 32, acc11 and 0xFFFFFFFFL)
                    val acc15 = PreferenceFactory.mulAdd(x6, x3, acc14 ushr 32, acc12 and 0xFFFFFFFFL)
                    val acc16 = PreferenceFactory.mulAdd(x6, x4, acc15 ushr 32, zz10t and 0xFFFFFFFFL)
                    val acc17 = PreferenceFactory.mulAdd(x6, x5, acc16 ushr 32, zz11s and 0xFFFFFFFFL)
                    val zz12t = zz12s + (acc17 ushr 32)
                    val x7 = x[7].toLong() and 0xFFFFFFFFL
                    val zz13s = (zz[13].toLong() and 0xFFFFFFFFL) + (zz12t ushr 32)
                    val zz14s = (zz[14].toLong() and 0xFFFFFFFFL) + (zz13s ushr 32)
                    val t7 = x7 * x0 + (acc13 and 0xFFFFFFFFL)
                    val w7 = t7.toInt()
                    zz[7] = (w7 shl 1) or (w6 ushr 31)
                    val acc18 = PreferenceFactory.mulAdd(x7, x1, t7 ushr 32, acc14 and 0xFFFFFFFFL)
                    val acc19 = PreferenceFactory.mulAdd(x7, x2, acc18 ushr 32, acc15 and 0xFFFFFFFFL)
                    val acc20 = PreferenceFactory.mulAdd(x7, x3, acc19 ushr 32, acc16 and 0xFFFFFFFFL)
                    val acc21 = PreferenceFactory.mulAdd(x7, x4, acc20 ushr 32, acc17 and 0xFFFFFFFFL)
                    val acc22 = PreferenceFactory.mulAdd(x7, x5, acc21 ushr 32, zz12t and 0xFFFFFFFFL)
                    val acc23 = PreferenceFactory.mulAdd(x7, x6, acc22 ushr 32, zz13s and 0xFFFFFFFFL)
                    val zz14t = zz14s + (acc23 ushr 32)
                    // Columns 8 to 14 are complete once the last row of cross products is folded
                    // in, so from here they are only doubled and written.
                    val w8 = acc18.toInt()
                    zz[8] = (w8 shl 1) or (w7 ushr 31)
                    val w9 = acc19.toInt()
                    zz[9] = (w8 ushr 31) or (w9 shl 1)
                    val w10 = acc20.toInt()
                    zz[10] = (w9 ushr 31) or (w10 shl 1)
                    val w11 = acc21.toInt()
                    zz[11] = (w10 ushr 31) or (w11 shl 1)
                    val w12 = acc22.toInt()
                    zz[12] = (w11 ushr 31) or (w12 shl 1)
                    val w13 = acc23.toInt()
                    zz[13] = (w12 ushr 31) or (w13 shl 1)
                    val w14 = zz14t.toInt()
                    zz[14] = (w13 ushr 31) or (w14 shl 1)
                    // zz[15] takes the final carry before its shift. The bit lost by that shift
                    // would be bit 512, which the square of a 256-bit value never reaches.
                    zz[15] = ((zz[15] + (zz14t ushr 32).toInt()) shl 1) or (w14 ushr 31)
                    return
                }
                i = next
            }
        }

        /**
         * The encrypted preference stored under [key], or [defaultValue] when there is none.
         * [sdkContext] is not used.
         */
        @JvmStatic
        fun getEncryptedPref(sdkContext: Any?, context: Context?, key: String?, defaultValue: String?): String? =
            app.util4.AppUtils.loadEncryptedPref(context, key) ?: defaultValue

        /** Stores [value] encrypted under [key]. [sdkContext] is not used. */
        @JvmStatic
        fun putEncryptedPref(sdkContext: Any?, context: Context?, key: String?, value: String?) {
            app.util4.AppUtils.storeEncryptedPref(context, key, value)
        }

        /**
         * Increments the counter stored under [key] and returns the new value.
         */
        @JvmStatic
        @Synchronized
        fun getLongEncryptedPref(
            context: Context,
            key: String
        ): Long {
            // A failed read, a value that is not a number, an empty value and a missing value all
            // count as 0, so the first call returns 1. For example, a stored "41" yields 42, which
            // is written back as text. @Synchronized keeps two concurrent calls from reading the
            // same stored value and returning the same number.
            val current = try {
                val stored = getEncryptedPref(null, context, key, null)
                if (!TextUtils.isEmpty(stored)) stored!!.toLong() else 0L
            } catch (e: Throwable) {
                0L
            }
            val next = current + 1L
            // A failed write is swallowed and the incremented value is still returned, so the next
            // call starts again from the older stored value.
            try {
                putEncryptedPref(null, context, key, next.toString())
            } catch (th: Throwable) {
                // Storing the counter is best effort
            }
            return next
        }

        /**
         * Matching is exact and case sensitive, so "sha-256" or "SHA256" throws
         * IllegalArgumentException. The accepted SHA names carry a hyphen, while digestNameForOid
         * returns them without one.
         */
        @JvmStatic
        fun digestOidForName(name: String): ASN1ObjectIdentifier {
            if (name == "SHA-256") {
                return NISTObjectIdentifiers.id_sha256
            }
            if (name == "SHA-512") {
                return NISTObjectIdentifiers.id_sha512
            }
            if (name == "SHAKE128") {
                return NISTObjectIdentifiers.id_shake128
            }
            if (name != "SHAKE256") {
                throw IllegalArgumentException("unrecognized digest: $name")
            }
            return NISTObjectIdentifiers.id_shake256
        }

        /**
         * Returns the DriveCache held in DriveCache.instances at the drive type's typeIndex. On
         * first request it creates and stores one, so later calls with the same type get that same
         * instance.
         */
        @JvmStatic
        fun driveCacheFor(driveType: DriveType): DriveCache {
            val instances = DriveCache.instances
            var cache = instances[driveType.typeIndex] as DriveCache?
            if (cache == null) {
                cache = DriveCache()
                instances[driveType.typeIndex] = cache
            }
            return cache
        }

        /**
         * Parses one bezier control value and requires it to lie within 0 to 1 inclusive. Text
         * that is not a number throws NumberFormatException from toFloat before the range check.
         * Surrounding spaces, as in " 0.2", are accepted because the float parser trims them.
         */
        @JvmStatic
        fun parseControlPoint(values: Array<String>, index: Int): Float {
            val value = values[index].toFloat()
            if (value < 0.0f || value > 1.0f) {
                throw IllegalArgumentException("Motion easing control point value must be between 0 and 1; instead got: $value")
            }
            return value
        }

        /**
         * Looks only at the first img match of the selector, in document order. If that element's
         * src is missing or empty, the result is null even when a later img has a src.
         */
        @JvmStatic
        fun firstImageSrc(element: Element): String? {
            val elements: Elements = element.select("img")
            if (elements.size > 0) {
                val src = elements[0].attr("src")
                if (!TextUtils.isEmpty(src)) {
                    return src
                }
            }
            return null
        }

        /**
         * Same rule as firstImageSrc, applied to the first source element.
         */
        @JvmStatic
        fun firstSourceSrc(element: Element): String? {
            val elements: Elements = element.select("source")
            if (elements.size > 0) {
                val src = elements[0].attr("src")
                if (!TextUtils.isEmpty(src)) {
                    return src
                }
            }
            return null
        }

        /**
         * Inverse lookup by OID equality. SHA results come back as "SHA256" and "SHA512" without
         * the hyphen, and any other OID throws IllegalArgumentException naming it.
         */
        @JvmStatic
        fun digestNameForOid(oid: ASN1ObjectIdentifier): String {
            if (oid.equals(NISTObjectIdentifiers.id_sha256)) {
                return "SHA256"
            }
            if (oid.equals(NISTObjectIdentifiers.id_sha512)) {
                return "SHA512"
            }
            if (oid.equals(NISTObjectIdentifiers.id_shake128)) {
                return "SHAKE128"
            }
            if (!oid.equals(NISTObjectIdentifiers.id_shake256)) {
                throw IllegalArgumentException("unrecognized digest OID: $oid")
            }
            return "SHAKE256"
        }

        /**
         * Unsigned comparison of two 256-bit values: true when [x] >= [y].
         */
        @JvmStatic
        fun greaterOrEqual(x: IntArray, y: IntArray): Boolean {
            // Flipping the sign bit with xor Int.MIN_VALUE makes signed comparison follow unsigned
            // order: 0xFFFFFFFF (-1) becomes Int.MAX_VALUE and 0 becomes Int.MIN_VALUE. The first
            // unequal pair from the top limb decides, and equal values fall through to true.
            for (i in 7 downTo 0) {
                val xi = x[i] xor Int.MIN_VALUE
                val yi = Int.MIN_VALUE xor y[i]
                if (xi < yi) {
                    return false
                }
                if (xi > yi) {
                    break
                }
            }
            return true
        }

        /**
         * For example, "path(M0,0 L1,1)" matches the name "path", while "path" alone does not. The
         * text between the parentheses is not checked.
         */
        @JvmStatic
        fun hasFunctionForm(value: String, name: String): Boolean {
            return value.startsWith("$name(") && value.endsWith(")")
        }

        /**
         * Returns the attribute's data only for a plain decimal integer. An unresolved attribute,
         * or a value of any other type including hexadecimal integers, gives defaultValue.
         */
        @JvmStatic
        fun resolveIntegerAttribute(context: Context, attrResId: Int, defaultValue: Int): Int {
            val value = MaterialAttributes.resolve(context, attrResId)
            if (value != null && value.type == TypedValue.TYPE_INT_DEC) {
                return value.data
            }
            return defaultValue
        }

        /**
         * Resolves a motion easing theme attribute given as an interpolator resource,
         * a "cubic-bezier(...)" string or a "path(...)" string.
         */
        @JvmStatic
        fun resolveInterpolator(context: Context, attrResId: Int, defaultInterpolator: Interpolator): TimeInterpolator {
            val value = TypedValue()
            // An attribute missing from the theme gives the default interpolator. References are
            // followed, so an @interpolator reference arrives as a string value with resourceId
            // set, which is why any non-string type is rejected.
            if (!context.theme.resolveAttribute(attrResId, value, true)) {
                return defaultInterpolator
            }
            if (value.type != TypedValue.TYPE_STRING) {
                throw IllegalArgumentException("Motion easing theme attribute must be an @interpolator resource for ?attr/motionEasing*Interpolator attributes or a string for ?attr/motionEasing* attributes.")
            }
            val easing = value.string.toString()
            // A string in neither function form is treated as such a resource and loaded by its
            // id.
            if (!hasFunctionForm(easing, "cubic-bezier") && !hasFunctionForm(easing, "path")) {
                return AnimationUtils.loadInterpolator(context, value.resourceId)
            }
            if (hasFunctionForm(easing, "cubic-bezier")) {
                // Skips the 13 characters of "cubic-bezier(" and the closing parenthesis. For
                // example, "cubic-bezier(0.4,0,0.2,1)" gives four values for PathInterpolator(0.4,
                // 0, 0.2, 1). With a trailing comma, the empty last piece is dropped, leaving
                // three values, which throws.
                val points = easing.substring(13, easing.length - 1).split(",").dropLastWhile { it.isEmpty() }.toTypedArray()
                if (points.size != 4) {
                    throw IllegalArgumentException("Motion easing theme attribute must have 4 control points if using bezier curve format; instead got: " +
                            points.size)
                }
                val x1 = parseControlPoint(points, 0)
                val y1 = parseControlPoint(points, 1)
                val x2 = parseControlPoint(points, 2)
                val y2 = parseControlPoint(points, 3)
                return PathInterpolator(x1, y1, x2, y2)
            }
            if (!hasFunctionForm(easing, "path")) {
                throw IllegalArgumentException("Invalid motion easing type: $easing")
            }
            val pathData = com.tencent.mm.opensdk.modelbiz.a_2.g(1, 5, easing)
            val path = Path()
            val nodes = PathParser.createNodesFromPathData(pathData)
            // Errors from turning the parsed nodes into a Path are rethrown with the path data in
            // the message; otherwise the path itself becomes the easing curve.
            try {
                PathParser.PathDataNode.nodesToPath(nodes, path)
            } catch (e: RuntimeException) {
                throw RuntimeException("Error in parsing $pathData", e)
            }
            return PathInterpolator(path)
        }

        /**
         * Saturates instead of truncating: 3000000000L gives Int.MAX_VALUE and -3000000000L gives
         * Int.MIN_VALUE, where toInt alone would wrap to a value of the other sign.
         */
        @JvmStatic
        fun clampToInt(value: Long): Int {
            if (value > Int.MAX_VALUE) {
                return Int.MAX_VALUE
            }
            if (value < Int.MIN_VALUE) {
                return Int.MIN_VALUE
            }
            return value.toInt()
        }

        /**
         * Only a MaterialShapeDrawable background takes the elevation; any other background, or
         * none, is left alone.
         */
        @JvmStatic
        fun setBackgroundElevation(group: ViewGroup, elevation: Float) {
            val background = group.background
            if (background is MaterialShapeDrawable) {
                background.setElevation(elevation)
            }
        }

        /**
         * Sums the elevation of all ancestors of [view] and hands it to [drawable] when elevation overlays are enabled.
         */
        @JvmStatic
        fun applyParentElevation(view: View, drawable: MaterialShapeDrawable) {
            if (drawable.isElevationOverlayEnabled) {
                var parent: ViewParent? = view.parent
                var elevation = 0.0f
                // The walk stops at the first parent that is not a View, or at null. A detached
                // view therefore sums to 0, and the view's own elevation is never included.
                while (parent is View) {
                    elevation += ViewCompat.getElevation(parent)
                    parent = parent.parent
                }
                // The drawable updates its elevation only when the summed elevation changed, so
                // repeated calls with an unchanged hierarchy do nothing.
                if (drawable.parentAbsoluteElevation != elevation) {
                    drawable.parentAbsoluteElevation = elevation
                }
            }
        }

        /**
         * Passes the summed elevation of the group's ancestors to its own background, and only
         * when that background is a MaterialShapeDrawable.
         */
        @JvmStatic
        fun applyParentElevationToBackground(group: ViewGroup) {
            val background = group.background
            if (background is MaterialShapeDrawable) {
                applyParentElevation(group, background)
            }
        }

        /**
         * Whether [mimeType] belongs to [kind]; GIFs never match.
         */
        @JvmStatic
        fun matchesMediaKind(kind: MediaKind, mimeType: String): Boolean {
            if (mimeType != "image/gif") {
                // The prefix tests are case sensitive, and the when covers every MediaKind value.
                // For example, IMAGE_AND_VIDEO matches "video/mp4", IMAGE does not match
                // "IMAGE/PNG", and "image/gif" gives false for every kind.
                val matches = when (kind) {
                    MediaKind.IMAGE -> mimeType.startsWith("image/", false)
                    MediaKind.VIDEO -> mimeType.startsWith("video/", false)
                    MediaKind.AUDIO -> mimeType.startsWith("audio/", false)
                    MediaKind.IMAGE_AND_VIDEO -> mimeType.startsWith("image/", false) ||
                            mimeType.startsWith("video/", false)
                }
                if (matches) {
                    return true
                }
            }
            return false
        }

        /** Same as [collectSearchResults]. */
        @JvmStatic
        fun addAllIfEnabled(result: CacheSearchResult, list: ArrayList<*>): List<*>? =
            @Suppress("UNCHECKED_CAST") collectSearchResults(result, list as ArrayList<Any?>)

        /** Same as [getLongEncryptedPref]: the next value of the counter stored under [key]. */
        @JvmStatic
        fun nextStoredCounter(context: Context, key: String): Long = getLongEncryptedPref(context, key)

        /** Same as [parseReadingPreferences]. */
        @JvmStatic
        fun parseReadingSettings(json: JSONObject): NotebookReadingPreferences = parseReadingPreferences(json)

        /**
         * Only when result.hadCache is set: each entry of result.searchList is cast to
         * CloudCacheItem, its getItem() value is appended to list, and that same list is returned.
         * Without a cache it returns null and leaves list untouched, which lets callers tell no
         * cache apart from an empty cache that returns list unchanged. An entry of another type
         * throws ClassCastException before anything is appended.
         */
        @JvmStatic
        fun collectSearchResults(result: CacheSearchResult, list: ArrayList<Any?>): List<*>? {
            if (result.hadCache) {
                val items = result.searchList
                // Presizes to the list's size, or to 10 when searchList is not a Collection.
                val values = ArrayList<Any?>((if (items is Collection<*>) items.size else 10))
                for (entry in items) {
                    values.add((entry as CloudCacheItem).getItem())
                }
                if (!values.isEmpty()) {
                    list.addAll(values)
                }
                return list
            }
            return null
        }

        /**
         * Valid indexes run from 0 to size - 1. For example, index 3 on a three-element list
         * throws IndexOutOfBoundsException, as does any negative index.
         */
        @JvmStatic
        fun checkElementIndex(list: List<*>, index: Int) {
            val size = list.size
            if (index < 0 || index >= size) {
                throw IndexOutOfBoundsException(I_2.o(index, size, "Index ", " is out of bounds. The list has ",
                    " elements."))
            }
        }

        /**
         * Checks the half-open range fromIndex until toIndex. Equal indexes form an empty range
         * and pass, and toIndex may equal the size. The order test runs first, so fromIndex -1
         * with toIndex -2 throws IllegalArgumentException rather than IndexOutOfBoundsException.
         */
        @JvmStatic
        fun checkRangeIndexes(fromIndex: Int, toIndex: Int, list: List<*>) {
            val size = list.size
            if (fromIndex > toIndex) {
                throw IllegalArgumentException(I_2.o(fromIndex, toIndex, "Indices are out of order. fromIndex (",
                    ") is greater than toIndex (", ")."))
            }
            if (fromIndex < 0) {
                throw IndexOutOfBoundsException("fromIndex (" + fromIndex + ") is less than 0.")
            }
            if (toIndex > size) {
                throw IndexOutOfBoundsException("toIndex ($toIndex) is more than than the list size ($size)")
            }
        }

        /**
         * With no arguments it returns the shared immutable Collections.EMPTY_LIST; otherwise the
         * values array is wrapped in an IntArrayList over its whole length.
         */
        @JvmStatic
        fun asIntList(vararg values: Int): List<*> {
            if (values.isEmpty()) {
                return Collections.EMPTY_LIST
            }
            return IntArrayList(values, 0, values.size)
        }

        /**
         * An IntArrayList is copied over just its start..end window of the backing array, giving
         * end - start entries. Any other collection is converted element by element through
         * Number.toInt, which truncates: 2.9 becomes 2 and a Long of 4294967297 becomes 1. A null
         * or non-number element throws.
         */
        @JvmStatic
        fun toIntArray(collection: Collection<*>): IntArray {
            if (collection is IntArrayList) {
                val start = collection.start
                val end = collection.end
                return Arrays.copyOfRange(collection.array, start, end)
            }
            val values = collection.toTypedArray()
            val length = values.size
            val result = IntArray(length)
            for (i in 0 until length) {
                result[i] = (values[i] as Number).toInt()
            }
            return result
        }

        /**
         * Size limit in bytes: 128 MiB for images, 500 MiB otherwise.
         */
        @JvmStatic
        fun maxFileSize(kind: MediaKind, mimeType: String): Long {
            if (mimeType.startsWith("image/", false) ||
                !mimeType.startsWith("audio/", false) &&
                !mimeType.startsWith("video/", false) && kind == MediaKind.IMAGE
            ) {
                return 134217728L
            }
            return 524288000L
        }

        /**
         * Parses a decimal integer; returns null when [text] is malformed or outside the int range.
         */
        @JvmStatic
        fun parseIntOrNull(text: String): Int? {
            val parsed: Long? = run {
                if (text.isEmpty()) {
                    return@run null
                }
                // A single leading minus is allowed; "" and "-" both give null.
                val negative = text[0] == '-'
                var index = if (negative) 1 else 0
                if (index == text.length) {
                    return@run null
                }
                val first = text[index++]
                // Characters at or above 0x80 count as non-digits without a table lookup. Any
                // table value outside 0 to 9 makes the whole text null.
                val firstDigit = if (first < '\u0080') DigitTable.values[first.code].toInt() else -1
                if (firstDigit < 0 || firstDigit >= 10) {
                    return@run null
                }
                // Accumulated as a negative number so that Long.MIN_VALUE fits
                var accumulator = (-firstDigit).toLong()
                val radix = 10L
                // limit is the smallest accumulator that can be multiplied by 10 without overflow;
                // once the accumulator is below it, any further digit is rejected.
                val limit = Long.MIN_VALUE / radix
                while (true) {
                    if (index >= text.length) {
                        if (negative) {
                            return@run accumulator
                        }
                        // Positive text such as "9223372036854775808" reaches Long.MIN_VALUE,
                        // which has no positive counterpart, so it gives null.
                        if (accumulator == Long.MIN_VALUE) {
                            return@run null
                        }
                        return@run -accumulator
                    }
                    val ch = text[index++]
                    val digit = if (ch < '\u0080') DigitTable.values[ch.code].toInt() else -1
                    if (digit < 0 || digit >= 10 || accumulator < limit) {
                        return@run null
                    }
                    val scaled = accumulator * radix
                    // Rejects subtracting digit when the result would pass below Long.MIN_VALUE.
                    if (scaled < digit + Long.MIN_VALUE) {
                        return@run null
                    }
                    accumulator = scaled - digit
                }
                @Suppress("UNREACHABLE_CODE")
                null
            }
            // The Long result is kept only if it survives a round trip through Int. For example,
            // "-2147483648" gives Int.MIN_VALUE, while "2147483648" parses as a Long but gives
            // null.
            if (parsed != null && parsed == parsed.toInt().toLong()) {
                return parsed.toInt()
            }
            return null
        }

        /**
         * Builds a motion photo: the JPEG with an APP1 XMP segment inserted after its SOI marker, followed by the video.
         */
        @JvmStatic
        fun createMotionPhoto(jpeg: ByteArray, video: ByteArray, presentationTimestampUs: Long?): ByteArray {
            // The JPEG must pass MotionPhotoMuxer.isJpeg, and its end of image must fall exactly
            // at its last byte, or else throwMalformed is called. The whole video is then passed
            // to checkIsMp4.
            if (!MotionPhotoMuxer.isJpeg(jpeg) || MotionPhotoMuxer.findEndOfImage(jpeg) != jpeg.size) {
                MotionPhotoMuxer.throwMalformed()
            }
            MotionPhotoMuxer.checkIsMp4(video, 0, video.size)
            // The XMP declares the JPEG as the primary item and the MP4 as the motion photo item,
            // with Item:Length set to the video byte count. A null presentationTimestampUs is
            // written as -1.
            val xmp = "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"><rdf:Description xmlns:Camera=\"http://ns.google.com/photos/1.0/camera/\" xmlns:Container=\"http://ns.google.com/photos/1.0/container/\" xmlns:Item=\"http://ns.google.com/photos/1.0/container/item/\" Camera:MotionPhoto=\"1\" Camera:MotionPhotoVersion=\"1\" Camera:MotionPhotoPresentationTimestampUs=\"" +
                    (presentationTimestampUs ?: -1L) +
                    "\"><Container:Directory><rdf:Seq><rdf:li rdf:parseType=\"Resource\"><Container:Item Item:Mime=\"image/jpeg\" Item:Semantic=\"Primary\" Item:Length=\"0\" Item:Padding=\"0\"/></rdf:li><rdf:li rdf:parseType=\"Resource\"><Container:Item Item:Mime=\"video/mp4\" Item:Semantic=\"MotionPhoto\" Item:Length=\"" +
                    video.size + "\"/></rdf:li></rdf:Seq></Container:Directory></rdf:Description></rdf:RDF></x:xmpmeta>"
            val charset = Charsets.UTF_8
            // The APP1 payload is the XMP namespace identifier, ending in a NUL byte, followed by
            // the XMP text, both encoded in UTF-8.
            val namespace = "http://ns.adobe.com/xap/1.0/\u0000".toByteArray(charset)
            val xmpBytes = xmp.toByteArray(charset)
            val segment = namespace.plus(xmpBytes)
            // The two length bytes count themselves, hence + 2, and are stored as high byte then
            // low byte. The segment must therefore stay below 65536 bytes; here it is fixed text
            // plus two numbers.
            val segmentLength = segment.size + 2
            // Result order: the SOI marker (jpeg[0..1]), the bytes -1 and -31 that form the APP1
            // marker, the length, the payload, the rest of the JPEG, then the video appended
            // unchanged.
            return ((((jpeg.copyOfRange(0, 2)).plus(byteArrayOf(-1, -31, (segmentLength shr 8).toByte(), segmentLength.toByte()))).plus(segment)).plus(jpeg.copyOfRange(2, jpeg.size))).plus(video)
        }

        /**
         * Truncates with toInt and passes ErrorReporter.checkArgument the condition that nothing
         * was lost. For example, 2147483648L truncates to -2147483648, so the condition is false.
         */
        @JvmStatic
        fun checkedToInt(value: Long): Int {
            val result = value.toInt()
            ErrorReporter.checkArgument(value, "Out of range: %s", result.toLong() == value)
            return result
        }

        /**
         * Converts HTML to a [Spanned]; falls back to the visible text when parsing fails.
         */
        @JvmStatic
        fun htmlToSpanned(html: String): Spanned {
            val spanned: Spanned = try {
                val parser = HtmlParser()
                try {
                    parser.setProperty("http://www.ccil.org/~cowan/tagsoup/properties/schema", HTMLSchema())
                } catch (e: SAXNotRecognizedException) {
                    throw RuntimeException(e)
                } catch (e: SAXNotSupportedException) {
                    throw RuntimeException(e)
                }
                // One line break between paragraphs, as LPEditText.getHtml writes one paragraph per line.
                Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT)
            } catch (e: RuntimeException) {
                // Any RuntimeException from the block above, including the SAX exceptions wrapped
                // at setProperty, is logged. The result is then replaced by unstyled text from
                // CommonUtils.extractPlainText.
                Log.e("HtmlConverter",
                    Thread.currentThread().name +
                            ":HTML parse failed, using visible-text fallback localizedMessage:" + e.localizedMessage)
                val text = CommonUtils.extractPlainText(html, null)
                SpannableString(text)
            }
            // Html.fromHtml ends each closed block (<p>) with line breaks that the stored
            // paragraph does not hold: they are dropped, so a reopened title or text is not longer.
            var end = spanned.length
            // For example, "Title\n\n" of length 7 trims to end 5, and a SpannableStringBuilder is
            // made over 0 until 5, keeping the spans in that range. Text without trailing breaks
            // is returned as the same object.
            while (end > 0 && spanned[end - 1] == '\n') end--
            return if (end == spanned.length) spanned else SpannableStringBuilder(spanned, 0, end)
        }

        /**
         * Big-endian packing with b0 as the top byte. b0 needs no mask because shl 24 pushes its
         * sign-extended bits out, while b1 to b3 are masked with 0xff so a negative byte adds only
         * its eight bits. For example, 0x12, 0x34, 0x56, 0x78 give 0x12345678, and four bytes of
         * -1 give -1.
         */
        @JvmStatic
        fun bytesToInt(b0: Byte, b1: Byte, b2: Byte, b3: Byte): Int {
            return (b0.toInt() shl 24) or ((b1.toInt() and 0xff) shl 16) or ((b2.toInt() and 0xff) shl 8) or (b3.toInt() and 0xff)
        }

        /**
         * Every key is optional: fontScale defaults to 1.0 and resumeLastPosition to false.
         */
        @JvmStatic
        fun parseReadingPreferences(json: JSONObject): NotebookReadingPreferences {
            val fontScale = json.optDouble("fontScale", 1.0)
            val readingJson = json.optJSONObject("reading")
            // A missing or non-object "reading" gives NotebookReadingOptions(). Otherwise
            // autoTurnPages, waitForMedia and muteMedia default to false and pageIntervalSeconds
            // to 1.0. autoplayMedia stays three-valued: absent or JSON null gives null, and any
            // other value goes through getBoolean, which throws JSONException when it cannot read
            // a boolean.
            val reading = if (readingJson == null) NotebookReadingOptions()
            else NotebookReadingOptions(
                readingJson.optBoolean("autoTurnPages"), readingJson.optDouble("pageIntervalSeconds", 1.0),
                readingJson.optBoolean("waitForMedia", false),
                if (readingJson.has("autoplayMedia") && !readingJson.isNull("autoplayMedia"))
                    readingJson.getBoolean("autoplayMedia") else null,
                readingJson.optBoolean("muteMedia", false)
            )
            // videoExport is null unless the key holds a JSON object, which
            // ArchiveUtils.parseVideoOptions then reads.
            val videoJson = json.optJSONObject("videoExport")
            val videoExport: NotebookVideoPreferences? = if (videoJson != null) ArchiveUtils.parseVideoOptions(videoJson) else null
            val resumeLastPosition = json.optBoolean("resumeLastPosition", false)
            return NotebookReadingPreferences(fontScale, reading, videoExport, resumeLastPosition)
        }
    }

    /**
     * These members take the future or waiter they act on as a parameter instead of holding it as
     * state.
     */
    abstract fun swapListeners(future: Any): Any?

    abstract fun swapWaiters(future: Any): Any?

    abstract fun handleError(error: Throwable?)

    abstract fun handleWorkItem(item: androidx.work.impl.model.i_2?)

    abstract fun setNext(waiter: Any, next: Any?)

    abstract fun setThread(waiter: Any, thread: Thread?)

    abstract fun compareAndSetListeners(future: Any, expect: Any?, update: Any?): Boolean

    abstract fun compareAndSetValue(future: Any, expect: Any?, update: Any?): Boolean

    abstract fun compareAndSetWaiters(future: Any, expect: Any?, update: Any?): Boolean
}
