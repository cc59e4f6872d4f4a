/*
 * Collects unrelated static helpers on an abstract class whose instances expose only stream, size,
 * label and per-index item accessors. The largest group does fixed-width 160-bit unsigned
 * arithmetic on five-int arrays, least significant limb first. Callers supply the output arrays
 * (five ints for sums, ten for products), and carries or borrows come back as plain ints. Other
 * groups cover overflow-checked and rounding Long math, ASCII case handling, soft keyboard checks,
 * and a small persisted step record whose methods share the companion's monitor. Diary PDF export
 * computes the page layout, names outputs through uniqueFile and uniqueFolder, copies media beside
 * each PDF, and deletes its PDFs again if anything fails.
 */
package app.util6

import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.os.Build
import android.os.CancellationSignal
import android.os.Looper
import android.os.OperationCanceledException
import android.print.PrintAttributes
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowInsets
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import app.feature.AppBridge
import app.callbacks.ActionDispatcher
import cancel.CancellationHolder
import com.google.android.gms.internal.auth.h_2
import com.lp.common.core.bean.FileType
import com.lp.diary.time.lock.application.LockTimeApplication
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.backup.BackupSettings
import com.tencent.mm.opensdk.modelbiz.a_2
import dev.livemedia.honor.HonorLivePhotoCodec
import dev.livemedia.kit.MediaRuntime
import app.display.DocumentLayout
import dev.livemedia.gallery.LiveMediaGallery
import app.util.Helpers
import kotlin.math.roundToInt
import org.bouncycastle.util.Pack
import box.MotionPhotoParser
import app.notebook.ui.StreamingPdfExport
import app.imageutils.MediaUtils
import app.bridge2.DiaryRepository
import app.diary.sync.LocalFileHelper
import app.common2.DateTimeHelper
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.math.BigInteger
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.UUID

abstract class MiscUtils {

    abstract fun openStream(): InputStream

    abstract fun getContentType(): String

    abstract fun getSize(): Long

    abstract fun getCount(): Int

    abstract fun getTotal(): Int

    abstract fun getLabel(): String

    abstract fun getFileName(): String

    abstract fun getSubtitle(): String

    abstract fun getItemName(index: Int): String

    abstract fun getItemText(index: Int): String

    /**
     * The default reset does nothing, so a subclass overrides it only when it holds state to
     * clear.
     */
    open fun onReset() {
    }

    companion object {
        @JvmField
        var application: LockTimeApplication? = null

        // Limb helpers below work on 160-bit values held as five 32-bit limbs, least significant first.
        @JvmStatic
        fun isGreaterOrEqual(x: IntArray, y: IntArray): Boolean {
            // Compares from the most significant limb down, and the first unequal limb decides.
            // Equal values return true.
            for (i in 4 downTo 0) {
                // Flipping the sign bit turns Int's signed order into unsigned order: 0xFFFFFFFF
                // becomes 0x7FFFFFFF and sorts above 0x00000001, which becomes 0x80000001.
                val xi = x[i] xor Int.MIN_VALUE
                val yi = Int.MIN_VALUE xor y[i]
                if (xi < yi) {
                    return false
                }
                // A higher limb already makes x larger, so the lower limbs need no check.
                if (xi > yi) {
                    break
                }
            }
            return true
        }

        @JvmStatic
        fun hideKeyboard(activity: AppCompatActivity) {
            // hideSoftInputFromWindow needs a window token, so when nothing has focus a view must
            // be found or created to supply one.
            var currentFocus: View? = activity.currentFocus
            if (currentFocus == null) {
                val decorView = activity.window.decorView
                // The tagged placeholder is created at most once per decor view and found again by
                // its tag on later calls.
                currentFocus = decorView.findViewWithTag<View>("keyboardTagView")
                if (currentFocus == null) {
                    currentFocus = EditText(activity)
                    currentFocus.tag = "keyboardTagView"
                    (decorView as ViewGroup).addView(currentFocus, 0, 0)
                }
                // Focus is requested on the placeholder, whether reused or new, before its token
                // is used.
                currentFocus.requestFocus()
            }
            // If the input method service is missing, the method returns without hiding anything.
            val systemService = activity.getSystemService("input_method") as InputMethodManager? ?: return
            systemService.hideSoftInputFromWindow(currentFocus.windowToken, 0)
        }

        @JvmStatic
        fun isLowerCaseAscii(c: Char): Boolean {
            // Only the 26 ASCII letters count, so accented or other-script lowercase letters
            // return false.
            return c >= 'a' && c <= 'z'
        }

        @JvmStatic
        fun isOne(x: IntArray): Boolean {
            // The value one means limb 0 is 1 and the four higher limbs are 0. Checking limb 0
            // first exits early for most values.
            if (x[0] != 1) {
                return false
            }
            for (i in 1 until 5) {
                if (x[i] != 0) {
                    return false
                }
            }
            return true
        }

        @JvmStatic
        fun isKeyboardVisible(activity: AppCompatActivity): Boolean {
            // On API 30 and above, the platform IME inset visibility is tried first. A null
            // window, null insets or any exception falls through to the height heuristic below,
            // which is also the only path below API 30.
            val sdkInt = Build.VERSION.SDK_INT
            // This log label is used by the heuristic's result line; the same literal also appears
            // inline in the API 30 log.
            val hiddenText = "\u952e\u76d8\u9690\u85cf\u274c"
            if (sdkInt >= 30) {
                try {
                    val window: Window? = activity.window
                    if (window != null) {
                        val rootWindowInsets: WindowInsets? = window.decorView.rootWindowInsets
                        if (rootWindowInsets != null) {
                            val visible = rootWindowInsets.isVisible(WindowInsets.Type.ime())
                            // Logs the method and the result under the HyperLogUtils tag before
                            // returning.
                            Log.i(
                                "HyperLogUtils",
                                StringBuilder("\u3010\u952e\u76d8\u68c0\u6d4b\u3011\u65b9\u5f0f=\u5b98\u65b9WindowInsets API (Android ")
                                    .append(sdkInt).append("), \u7ed3\u679c=")
                                    .append(if (visible) "\u952e\u76d8\u663e\u793a\u2705" else "\u952e\u76d8\u9690\u85cf\u274c")
                                    .toString()
                            )
                            return visible
                        }
                    }
                } catch (e: Exception) {
                    Log.e("HyperLogUtils", "\u3010\u952e\u76d8\u68c0\u6d4b\u3011WindowInsets API \u5f02\u5e38: ", e)
                    Log.i(
                        "HyperLogUtils",
                        "\u3010\u952e\u76d8\u68c0\u6d4b\u3011\u964d\u7ea7\u5230\u767e\u5206\u6bd4\u9608\u503c\u6cd5"
                    )
                }
            }
            // Stays false unless the heuristic runs to completion, so a missing view or an
            // exception reports the keyboard as hidden.
            var visible = false
            try {
                // The activity's content view is preferred, and the decor view is the fallback
                // when there is no content view.
                var view: View? = activity.findViewById<View>(android.R.id.content)
                if (view == null) {
                    val window: Window? = activity.window
                    if (window != null) {
                        view = window.decorView
                    }
                }
                if (view == null) {
                    Log.d(
                        "HyperLogUtils",
                        "\u3010\u952e\u76d8\u68c0\u6d4b\u3011contentView \u4e3a null\uff0c\u65e0\u6cd5\u5224\u65ad"
                    )
                    Log.i(
                        "HyperLogUtils",
                        "\u3010\u952e\u76d8\u68c0\u6d4b\u3011\u5f02\u5e38\u60c5\u51b5\uff0c\u9ed8\u8ba4\u8fd4\u56de=\u952e\u76d8\u9690\u85cf\u274c"
                    )
                } else {
                    val rect = Rect()
                    // The visible display frame shrinks when the soft keyboard covers part of the
                    // window, so its bottom edge moves up.
                    view.getWindowVisibleDisplayFrame(rect)
                    val height = view.rootView.height
                    val heightDiff = height - rect.bottom
                    // With a 2400 px root height the threshold is 360 px. A frame bottom of 1500
                    // gives a 900 px difference and reports visible, while 2350 gives 50 px and
                    // reports hidden.
                    val threshold = height * 0.15
                    val shown = heightDiff > threshold
                    val thresholdPx = threshold.toInt()
                    val currentSdk = Build.VERSION.SDK_INT
                    // Only labels the log line: below API 30 the heuristic is the first method,
                    // and above it a fallback.
                    val method = if (currentSdk < 30) "\u65e7\u7248\u672cAPI" else "WindowInsets\u964d\u7ea7"
                    Log.i(
                        "HyperLogUtils",
                        StringBuilder("\u3010\u952e\u76d8\u68c0\u6d4b\u3011\u65b9\u5f0f=\u767e\u5206\u6bd4\u9608\u503c\u6cd5 (")
                            .append(method).append(" Android ").append(currentSdk).append("), \u5c4f\u5e55\u9ad8\u5ea6=").append(height)
                            .append("px, \u9ad8\u5ea6\u5dee=").append(heightDiff).append("px, \u9608\u503c=").append(thresholdPx)
                            .append("px (15%), \u7ed3\u679c=").append(if (shown) "\u952e\u76d8\u663e\u793a\u2705" else hiddenText)
                            .toString()
                    )
                    visible = shown
                }
            } catch (e: Exception) {
                Log.d(
                    "HyperLogUtils",
                    "\u3010\u952e\u76d8\u68c0\u6d4b\u3011\u767e\u5206\u6bd4\u6cd5\u5f02\u5e38: " + e.message
                )
                Log.i(
                    "HyperLogUtils",
                    "\u3010\u952e\u76d8\u68c0\u6d4b\u3011\u5f02\u5e38\u60c5\u51b5\uff0c\u9ed8\u8ba4\u8fd4\u56de=\u952e\u76d8\u9690\u85cf\u274c"
                )
            }
            return visible
        }

        @JvmStatic
        fun isUpperCaseAscii(c: Char): Boolean {
            return c >= 'A' && c <= 'Z'
        }

        @JvmStatic
        fun isZero(x: IntArray): Boolean {
            for (i in 0 until 5) {
                if (x[i] != 0) {
                    return false
                }
            }
            return true
        }

        @JvmStatic
        fun createLivePhotoExporter(context: Context, outputFile: File): LiveMediaGallery {
            // Both the gallery and its only handler receive the application context, so the passed
            // context itself is handed to neither.
            val appContext = context.applicationContext
            val handlers = listOf(HonorLivePhotoCodec(context.applicationContext))
            // The handler list holds exactly one codec, and outputFile is passed as the last
            // argument.
            return LiveMediaGallery(
                appContext,
                MotionPhotoParser(),
                MediaRuntime.ANDROID,
                handlers,
                outputFile
            )
        }

        // Full 160x160-bit product into a ten-limb result.
        @JvmStatic
        fun multiply(x: IntArray, y: IntArray, zz: IntArray) {
            // Each y limb is widened once with the mask so that it reads as unsigned 0..2^32-1,
            // and the same values serve all five rows.
            val y0 = y[0].toLong() and 0xffffffffL
            val y1 = y[1].toLong() and 0xffffffffL
            val y2 = y[2].toLong() and 0xffffffffL
            val y3 = y[3].toLong() and 0xffffffffL
            val y4 = y[4].toLong() and 0xffffffffL
            val x0 = x[0].toLong() and 0xffffffffL
            // Row 0 writes x0*y straight into zz[0..5], so zz needs no clearing beforehand, but it
            // must hold at least ten ints.
            var c = x0 * y0
            zz[0] = c.toInt()
            c = (c ushr 32) + x0 * y1
            zz[1] = c.toInt()
            c = (c ushr 32) + x0 * y2
            zz[2] = c.toInt()
            c = (c ushr 32) + x0 * y3
            zz[3] = c.toInt()
            c = x0 * y4 + (c ushr 32)
            zz[4] = c.toInt()
            zz[5] = (c ushr 32).toInt()
            // Rows 1..4 add xi*y into zz[i..i+4] and set zz[i+5] fresh, since no earlier row has
            // reached that index.
            for (i in 1 until 5) {
                val xi = x[i].toLong() and 0xffffffffL
                // Each step is at most (2^32-1)^2 + 2*(2^32-1) = 2^64-1, so the unsigned Long
                // never overflows, and ushr 32 extracts the carry.
                var d = xi * y0 + (zz[i].toLong() and 0xffffffffL)
                zz[i] = d.toInt()
                d = xi * y1 + (zz[i + 1].toLong() and 0xffffffffL) + (d ushr 32)
                zz[i + 1] = d.toInt()
                d = xi * y2 + (zz[i + 2].toLong() and 0xffffffffL) + (d ushr 32)
                zz[i + 2] = d.toInt()
                d = xi * y3 + (zz[i + 3].toLong() and 0xffffffffL) + (d ushr 32)
                zz[i + 3] = d.toInt()
                d = xi * y4 + (zz[i + 4].toLong() and 0xffffffffL) + (d ushr 32)
                zz[i + 4] = d.toInt()
                zz[i + 5] = (d ushr 32).toInt()
            }
        }

        // Adds x*y onto the ten-limb zz and returns the final carry.
        @JvmStatic
        fun multiplyAddTo(x: IntArray, y: IntArray, zz: IntArray): Int {
            val y0 = y[0].toLong() and 0xffffffffL
            val y1 = y[1].toLong() and 0xffffffffL
            val y2 = y[2].toLong() and 0xffffffffL
            val y3 = y[3].toLong() and 0xffffffffL
            val y4 = y[4].toLong() and 0xffffffffL
            // carry is the overflow out of one row's top limb, and it is added into the next row's
            // top limb one place higher.
            var carry = 0L
            for (i in 0 until 5) {
                val xi = x[i].toLong() and 0xffffffffL
                var c = xi * y0 + (zz[i].toLong() and 0xffffffffL)
                zz[i] = c.toInt()
                c = xi * y1 + (zz[i + 1].toLong() and 0xffffffffL) + (c ushr 32)
                zz[i + 1] = c.toInt()
                c = xi * y2 + (zz[i + 2].toLong() and 0xffffffffL) + (c ushr 32)
                zz[i + 2] = c.toInt()
                c = xi * y3 + (zz[i + 3].toLong() and 0xffffffffL) + (c ushr 32)
                zz[i + 3] = c.toInt()
                c = xi * y4 + (zz[i + 4].toLong() and 0xffffffffL) + (c ushr 32)
                zz[i + 4] = c.toInt()
                // Unlike multiply, zz[i+5] already holds data here, so it is added to rather than
                // overwritten.
                c = (c ushr 32) + (zz[i + 5].toLong() and 0xffffffffL) + carry
                zz[i + 5] = c.toInt()
                carry = c ushr 32
            }
            // The returned carry is the part of the sum that did not fit in zz[9], either 0 or 1.
            return carry.toInt()
        }

        @JvmStatic
        fun calculateMetrics(d1: Double, d2: Double): Pair<Double, Double> {
            // The first values repeat the intermediates of calculateBase, and avgMinutesDuration
            // is never below 1.
            val avgMinutes = 0.1268965517241379 * d1 * 0.7
            val totalSeconds = avgMinutes * 0.018
            val baseBatch = calculateBase(d1, d2)
            val avgMinutesDuration = Math.max(1.0, d1 / 360.0)

            // Both results are clamped at zero. With d1 = 0 and d2 = 0, avgMinutes and
            // totalSeconds are 0 and base is 23/1.4 ≈ 16.43, so energyNeed ≈ 1.15 - 16.43 is
            // negative and becomes 0.
            val energyNeed = baseBatch * 0.07 - (baseBatch - d1 - 0.34 * avgMinutes)
            val safeEnergyNeed = if (energyNeed < 0.0) 0.0 else energyNeed

            // (23*avgMinutesDuration + d2 + totalSeconds)/1.4 equals calculateBase's result, so
            // this is base*0.07 - 11*avgMinutesDuration - totalSeconds. For d1 = d2 = 0 that is
            // 1.15 - 11, clamped to 0.
            val latentCapacity = (23 * avgMinutesDuration + (d2 + totalSeconds)) * 0.07 / 1.4 -
                    11 * avgMinutesDuration - totalSeconds
            val safeLatentCapacity = if (latentCapacity < 0.0) 0.0 else latentCapacity

            return Pair(safeEnergyNeed, safeLatentCapacity)
        }

        @JvmStatic
        fun query(resolver: ContentResolver, cancellation: CancellationHolder?): Cursor? {
            // Creation runs under the holder's monitor, so two callers never store two different
            // signals, and a signal that is already present is reused.
            val signal: CancellationSignal? = if (cancellation != null) {
                synchronized(cancellation) {
                    if (cancellation.signal == null) {
                        val created = CancellationSignal()
                        cancellation.signal = created
                        // If the holder was marked canceled before any signal existed, the new
                        // signal is canceled at once, so the query stops instead of running.
                        if (cancellation.canceled) {
                            created.cancel()
                        }
                    }
                    cancellation.signal
                }
            } else {
                null
            }
            try {
                return resolver.query(null, null, null, null, null, signal)
            } catch (e: Exception) {
                // The platform cancellation exception is rethrown as the androidx type, so callers
                // catch only that type for cancellation.
                if (e is OperationCanceledException) {
                    throw androidx.core.os.OperationCanceledException()
                }
                throw e
            }
        }

        @JvmStatic
        fun saturatedMultiply(a: Long, b: Long): Long {
            // Summing the leading zeros of a, ~a, b and ~b bounds the product's size. Above 65 the
            // product fits in a Long, and below 64 it surely overflows.
            val leadingZeros = java.lang.Long.numberOfLeadingZeros(a) +
                    java.lang.Long.numberOfLeadingZeros(a.inv()) +
                    java.lang.Long.numberOfLeadingZeros(b) +
                    java.lang.Long.numberOfLeadingZeros(b.inv())
            if (leadingZeros > Long.SIZE_BITS + 1) {
                return a * b
            }

            // limit is Long.MAX_VALUE when a and b share a sign. When the signs differ, (a xor b)
            // ushr 63 is 1 and the sum wraps to Long.MIN_VALUE.
            var limit = Long.MAX_VALUE + (a xor b ushr (Long.SIZE_BITS - 1))
            // Example: a = b = 2^32 gives 31 + 0 + 31 + 0 = 62 leading zeros, below 64, so
            // MAX_VALUE is returned. MIN_VALUE times a negative number also saturates, because its
            // exact product is positive and too large.
            if (
                leadingZeros < Long.SIZE_BITS ||
                (b == Long.MIN_VALUE && a < 0)
            ) {
                return limit
            }

            limit = a * b
            // In the narrow band of 64..65 the product is computed and checked by dividing back,
            // and a mismatch means it wrapped.
            if (a != 0L && limit / a != b) {
                return Long.MAX_VALUE + (a xor b ushr (Long.SIZE_BITS - 1))
            }

            return limit
        }

        @JvmStatic
        fun smoothstep(d: Double): Double {
            // The input goes through ArchiveUtils.coerceInDouble with bounds 0 and 1 before the
            // cubic 3c^2 - 2c^3 is applied. For c = 0.25 that gives 0.0625 * 2.5 = 0.15625, and c
            // = 0.5 maps to 0.5.
            val c = ArchiveUtils.coerceInDouble(d, 0.0, 1.0)
            return (c * c) * (3 - (2 * c))
        }

        // Ten-limb square of x.
        @JvmStatic
        fun square(x: IntArray, zz: IntArray) {
            // The diagonal terms are stored halved and each cross term xi*xj is added once. A
            // final one-bit left shift then doubles the cross terms and restores the diagonals.
            val x0 = x[0].toLong() and 0xffffffffL
            var zzPos = 10
            var c = 0
            var i = 4
            // The loop stores x4^2 down to x1^2, each halved, in zz[2..9]. c carries each square's
            // dropped low bit into the top bit of the limb just below.
            while (true) {
                val next = i - 1
                val xVal = x[i].toLong() and 0xffffffffL
                val p = xVal * xVal
                zz[zzPos - 1] = (c shl 31) or (p ushr 33).toInt()
                zzPos -= 2
                zz[zzPos] = (p ushr 1).toInt()
                c = p.toInt()
                if (next <= 0) {
                    break
                }
                i = next
            }
            // x0^2 is handled separately: its low limb zz[0] is never shifted, and its bit 32 is
            // put back as the low bit of zz[1].
            val p0 = x0 * x0
            zz[0] = p0.toInt()
            val x1 = x[1].toLong() and 0xffffffffL
            val zz2 = zz[2].toLong() and 0xffffffffL
            val t1 = x1 * x0 + ((p0 ushr 33) or ((c shl 31).toLong() and 0xffffffffL))
            val w1 = t1.toInt()
            zz[1] = ((p0 ushr 32).toInt() and 1) or (w1 shl 1)
            val x2 = x[2].toLong() and 0xffffffffL
            val zz3 = zz[3].toLong() and 0xffffffffL
            val zz4 = zz[4]
            val t2 = x2 * x0 + (zz2 + (t1 ushr 32))
            val w2 = t2.toInt()
            zz[2] = (w2 shl 1) or (w1 ushr 31)
            val m1 = Helpers.mulAdd(x2, x1, t2 ushr 32, zz3)
            val s4 = (zz4.toLong() and 0xffffffffL) + (m1 ushr 32)
            val x3 = x[3].toLong() and 0xffffffffL
            val s5 = (zz[5].toLong() and 0xffffffffL) + (s4 ushr 32)
            val s6 = (zz[6].toLong() and 0xffffffffL) + (s5 ushr 32)
            val t3 = x3 * x0 + (m1 and 0xffffffffL)
            val w3 = t3.toInt()
            zz[3] = (w2 ushr 31) or (w3 shl 1)
            val m2 = Helpers.mulAdd(x3, x1, t3 ushr 32, s4 and 0xffffffffL)
            val m3 = Helpers.mulAdd(x3, x2, m2 ushr 32, s5 and 0xffffffffL)
            val s6c = s6 + (m3 ushr 32)
            val x4 = x[4].toLong() and 0xffffffffL
            val s7 = (zz[7].toLong() and 0xffffffffL) + (s6c ushr 32)
            val s8 = (zz[8].toLong() and 0xffffffffL) + (s7 ushr 32)
            val t4 = x4 * x0 + (m2 and 0xffffffffL)
            val w4 = t4.toInt()
            zz[4] = (w3 ushr 31) or (w4 shl 1)
            val m4 = Helpers.mulAdd(x4, x1, t4 ushr 32, m3 and 0xffffffffL)
            val m5 = Helpers.mulAdd(x4, x2, m4 ushr 32, s6c and 0xffffffffL)
            val m6 = Helpers.mulAdd(x4, x3, m5 ushr 32, s7 and 0xffffffffL)
            val s8c = s8 + (m6 ushr 32)
            val w5 = m4.toInt()
            zz[5] = (w5 shl 1) or (w4 ushr 31)
            val w6 = m5.toInt()
            zz[6] = (w5 ushr 31) or (w6 shl 1)
            val w7 = m6.toInt()
            zz[7] = (w6 ushr 31) or (w7 shl 1)
            val w8 = s8c.toInt()
            zz[8] = (w7 ushr 31) or (w8 shl 1)
            // The top limb takes the last carry before doubling, and the full square of a 160-bit
            // value fits in these ten limbs.
            zz[9] = ((zz[9] + (s8c ushr 32).toInt()) shl 1) or (w8 ushr 31)
        }

        // z = x - y; returns the borrow (0 or -1).
        @JvmStatic
        fun subtract(x: IntArray, y: IntArray, z: IntArray): Int {
            // shr 32 is arithmetic, so a borrow arrives as -1 and is added into the next limb. For
            // example, 0 - 1 in limb 0 stores 0xFFFFFFFF and passes -1 up.
            var c = (x[0].toLong() and 0xffffffffL) - (y[0].toLong() and 0xffffffffL)
            z[0] = c.toInt()
            c = (x[1].toLong() and 0xffffffffL) - (y[1].toLong() and 0xffffffffL) + (c shr 32)
            z[1] = c.toInt()
            c = (x[2].toLong() and 0xffffffffL) - (y[2].toLong() and 0xffffffffL) + (c shr 32)
            z[2] = c.toInt()
            c = (x[3].toLong() and 0xffffffffL) - (y[3].toLong() and 0xffffffffL) + (c shr 32)
            z[3] = c.toInt()
            c = (x[4].toLong() and 0xffffffffL) - (y[4].toLong() and 0xffffffffL) + (c shr 32)
            z[4] = c.toInt()
            return (c shr 32).toInt()
        }

        // z = z - x
        @JvmStatic
        fun subtractFrom(x: IntArray, z: IntArray) {
            // Uses the same borrow chain as subtract, but the result replaces z and the final
            // borrow out of limb 4 is discarded, so the result wraps modulo 2^160.
            var c = (z[0].toLong() and 0xffffffffL) - (x[0].toLong() and 0xffffffffL)
            z[0] = c.toInt()
            c = (z[1].toLong() and 0xffffffffL) - (x[1].toLong() and 0xffffffffL) + (c shr 32)
            z[1] = c.toInt()
            c = (z[2].toLong() and 0xffffffffL) - (x[2].toLong() and 0xffffffffL) + (c shr 32)
            z[2] = c.toInt()
            c = (z[3].toLong() and 0xffffffffL) - (x[3].toLong() and 0xffffffffL) + (c shr 32)
            z[3] = c.toInt()
            z[4] = ((z[4].toLong() and 0xffffffffL) - (0xffffffffL and x[4].toLong()) + (c shr 32)).toInt()
        }

        @JvmStatic
        @Synchronized
        fun loadStatRecord(context: Context?): StatRecord {
            // Every stat method is @Synchronized on the same monitor, so the load-modify-save
            // sequences in append and remove cannot interleave. The nested call here re-enters the
            // lock already held. An empty or unreadable stored value yields a fresh
            // StatRecord(2); errors are logged, never thrown.
            return try {
                // Reads the string that saveStatRecord writes under the same preference key, and
                // both calls pass null as the first argument.
                val json = app.util6.MediaUtils.getEncryptedPref(
                    null,
                    context,
                    "alipay_cashier_statistic_record",
                    null
                )
                if (TextUtils.isEmpty(json)) StatRecord(2) else StatRecord(json)
            } catch (th: Throwable) {
                h_2.i(th)
                StatRecord(2)
            }
        }

        /**
         * Declared to return Unit yet never returns normally, so Kotlin callers do not treat code
         * after the call as unreachable.
         */
        @JvmStatic
        fun throwIllegalArgument(message: String) {
            throw IllegalArgumentException(message)
        }

        @JvmStatic
        fun readFileText(directory: String, fileName: String): String? {
            val builder = StringBuilder()
            var reader: BufferedReader? = null
            try {
                val file = File(directory, fileName)
                if (!file.exists()) {
                    return null
                }
                reader = BufferedReader(InputStreamReader(FileInputStream(file), "UTF-8"))
                while (true) {
                    val line = reader.readLine() ?: break
                    builder.append(line)
                }
            } catch (e: IOException) {
                try {
                    reader?.close()
                } catch (ignored: Throwable) {
                }
                return builder.toString()
            } catch (e: Throwable) {
                try {
                    reader?.close()
                } catch (ignored: Throwable) {
                }
                throw e
            }
            try {
                reader?.close()
            } catch (ignored: Throwable) {
            }
            return builder.toString()
        }

        @JvmStatic
        fun throwIllegalState(message: String) {
            throw IllegalStateException(message)
        }

        @JvmStatic
        @Synchronized
        fun saveStatRecord(context: Context?, progressSteps: StatRecord) {
            try {
                // Writes the whole record as one JSON string, replacing any earlier value.
                // Failures are caught and handed to h_2.i, so callers never see them.
                app.util6.MediaUtils.putEncryptedPref(
                    null,
                    context,
                    "alipay_cashier_statistic_record",
                    progressSteps.toJsonString()
                )
            } catch (th: Throwable) {
                h_2.i(th)
            }
        }

        @JvmStatic
        fun throwStateError(message: String) {
            throw IllegalStateException(message)
        }

        @JvmStatic
        @Synchronized
        fun removeStatRecordsByValue(context: Context?, value: String?) {
            h_2.h("RecordPref", "stat remove $value")
            // A null context or an empty value makes the call do nothing beyond the log line.
            if (context != null && !TextUtils.isEmpty(value)) {
                val loadStatRecord = loadStatRecord(context)
                if (loadStatRecord.steps.isEmpty()) {
                    return
                }
                try {
                    // Matching keys are gathered first and removed in a second loop, so the steps
                    // are never changed while being iterated. Example: steps {a:x, b:y, c:x} with
                    // value x saves {b:y}.
                    val keysToRemove = mutableListOf<String>()
                    for ((key, v) in loadStatRecord.steps) {
                        if (value == v) {
                            keysToRemove.add(key)
                        }
                    }
                    for (key in keysToRemove) {
                        loadStatRecord.steps.remove(key)
                    }
                    saveStatRecord(context, loadStatRecord)
                    keysToRemove.size
                } catch (th: Throwable) {
                    h_2.i(th)
                    loadStatRecord.steps.size
                    // If anything fails, a fresh StatRecord(2) is saved, discarding every stored
                    // step rather than keeping a half-edited record.
                    saveStatRecord(context, StatRecord(2))
                }
            }
        }

        @JvmStatic
        fun toBigInteger(x: IntArray): BigInteger {
            // Limb i lands at byte offset (4 - i) * 4 in big-endian order, so limb 4 fills bytes
            // 0..3. Zero limbs are skipped because the array starts zeroed.
            val bs = ByteArray(20)
            for (i in 0 until 5) {
                val xi = x[i]
                if (xi != 0) {
                    Pack.intToBigEndian(xi, bs, (4 - i) shl 2)
                }
            }
            // Signum 1 reads the 20 bytes as an unsigned magnitude, so a set top bit never yields
            // a negative number.
            return BigInteger(1, bs)
        }

        @JvmStatic
        @Synchronized
        fun appendStatRecord(context: Context?, record: String?, subCommand: String?) {
            h_2.h("RecordPref", "stat append $subCommand , $record")
            if (context != null && !TextUtils.isEmpty(record)) {
                // An empty subCommand gets a random UUID key, so each such call adds a new entry,
                // while a repeated subCommand replaces its earlier record.
                val recordId =
                    if (TextUtils.isEmpty(subCommand)) UUID.randomUUID().toString() else subCommand!!
                val loadStatRecord = loadStatRecord(context)
                // The cap is coarse: when more than 20 entries exist, all of them are dropped
                // before the new one is added, so 21 stored entries become 1.
                if (loadStatRecord.steps.size > 20) {
                    loadStatRecord.steps.clear()
                }
                loadStatRecord.steps[recordId] = record
                saveStatRecord(context, loadStatRecord)
            }
        }

        // z = x + y; returns the carry.
        @JvmStatic
        fun add(a: IntArray, b: IntArray, c: IntArray): Int {
            var carry: Long
            // 4294967295L masks each limb to its unsigned value. Two limbs plus a carry fit in a
            // Long, and ushr 32 yields a carry of 0 or 1.
            carry = ((a[0].toLong() and 4294967295L) + (b[0].toLong() and 4294967295L))
            c[0] = (carry.toInt())
            carry = ((((a[1].toLong() and 4294967295L) + (b[1].toLong() and 4294967295L)) + (carry ushr 32)))
            c[1] = (carry.toInt())
            carry = ((((a[2].toLong() and 4294967295L) + (b[2].toLong() and 4294967295L)) + (carry ushr 32)))
            c[2] = (carry.toInt())
            carry = ((((a[3].toLong() and 4294967295L) + (b[3].toLong() and 4294967295L)) + (carry ushr 32)))
            c[3] = (carry.toInt())
            carry = ((((a[4].toLong() and 4294967295L) + (b[4].toLong() and 4294967295L)) + (carry ushr 32)))
            c[4] = (carry.toInt())
            return (carry ushr 32).toInt()
        }

        @JvmStatic
        fun toLowerCaseAscii(s: String): String {
            // The first scan only looks for an uppercase ASCII letter. If none is found, the same
            // string instance is returned without copying.
            val length = s.length
            var i = 0
            while (i < length) {
                if (isUpperCaseAscii(s[i])) {
                    // Copying starts at the first match and the inner loop continues from there,
                    // since the earlier characters are already known to need no change.
                    val cs = s.toCharArray()
                    while (i < length) {
                        val c = cs[i]
                        if (isUpperCaseAscii(c)) {
                            // Flipping bit 0x20 maps 'A'..'Z' to 'a'..'z', for example 'A' (0x41)
                            // to 'a' (0x61). Other characters, non-ASCII letters included, stay as
                            // they are.
                            cs[i] = (c.code xor 0x20).toChar()
                        }
                        i++
                    }
                    return String(cs)
                }
                i++
            }
            return s
        }

        // z = x + y + z; returns the carry.
        @JvmStatic
        fun addTo(a: IntArray, b: IntArray, c: IntArray): Int {
            var carry: Long
            // Three limb values plus a carry stay below 2^34, so the returned carry can be 0, 1 or
            // 2.
            carry = (a[0].toLong() and 4294967295L) + (b[0].toLong() and 4294967295L) + (c[0].toLong() and 4294967295L)
            c[0] = carry.toInt()
            carry = (a[1].toLong() and 4294967295L) + (b[1].toLong() and 4294967295L) + (c[1].toLong() and 4294967295L) + (carry ushr 32)
            c[1] = carry.toInt()
            carry = (a[2].toLong() and 4294967295L) + (b[2].toLong() and 4294967295L) + (c[2].toLong() and 4294967295L) + (carry ushr 32)
            c[2] = carry.toInt()
            carry = (a[3].toLong() and 4294967295L) + (b[3].toLong() and 4294967295L) + (c[3].toLong() and 4294967295L) + (carry ushr 32)
            c[3] = carry.toInt()
            carry = (a[4].toLong() and 4294967295L) + (b[4].toLong() and 4294967295L) + (c[4].toLong() and 4294967295L) + (carry ushr 32)
            c[4] = carry.toInt()
            return (carry ushr 32).toInt()
        }

        @JvmStatic
        fun toUpperCaseAscii(s: String): String {
            // Mirrors toLowerCaseAscii: the input is returned unchanged when it has no 'a'..'z';
            // otherwise a copy is returned with only those letters flipped.
            val length = s.length
            var i = 0
            while (i < length) {
                if (isLowerCaseAscii(s[i])) {
                    val cs = s.toCharArray()
                    while (i < length) {
                        val c = cs[i]
                        if (isLowerCaseAscii(c)) {
                            cs[i] = (c.code xor 0x20).toChar()
                        }
                        i++
                    }
                    return String(cs)
                }
                i++
            }
            return s
        }

        @JvmStatic
        fun checkedAdd(a: Long, b: Long): Long {
            val result = a + b
            // The condition holds when a and b differ in sign, where overflow is impossible, or
            // when the result keeps a's sign. Long.MAX_VALUE + 1 wraps to MIN_VALUE and fails both
            // tests.
            MathChecks.checkNoOverflow(((a xor b) < 0L) or ((a xor result) >= 0L), "checkedAdd", a, b)
            return result
        }

        @JvmStatic
        fun checkedMultiplyBy64(a: Long): Long {
            // 64 has 57 leading zeros and its complement -65 has 0, so the sum is 57 plus the
            // counts for a and ~a. For a = 1 that is 57 + 63 + 0 = 120, above 65, so the fast path
            // is taken.
            val leadingZeros = java.lang.Long.numberOfLeadingZeros(a) +
                    java.lang.Long.numberOfLeadingZeros(a.inv()) +
                    java.lang.Long.numberOfLeadingZeros(64L) +
                    java.lang.Long.numberOfLeadingZeros(-65L)
            if (leadingZeros > 65) {
                return a * 64L
            }
            // Below 64 the product surely overflows. Between 64 and 65 it is computed and verified
            // by division, and that check also covers a = 0.
            MathChecks.checkNoOverflow(leadingZeros >= 64, "checkedMultiply", a, 64L)
            val result = a * 64L
            MathChecks.checkNoOverflow(a == 0L || result / a == 64L, "checkedMultiply", a, 64L)
            return result
        }

        @JvmStatic
        fun copyTo(x: IntArray, zz: IntArray, zzOff: Int) {
            // Copies exactly five limbs, so zz needs room for indices zzOff..zzOff + 4.
            zz[zzOff] = x[0]
            zz[zzOff + 1] = x[1]
            zz[zzOff + 2] = x[2]
            zz[zzOff + 3] = x[3]
            zz[zzOff + 4] = x[4]
        }

        @JvmStatic
        fun copyMediaFiles(sourceDir: File, destDir: File, prefix: String) {
            // A missing source makes the call do nothing. listFiles returning null, as for an
            // unreadable directory, also ends the call.
            if (!sourceDir.exists()) {
                return
            }

            if (!destDir.exists()) {
                destDir.mkdirs()
            }

            val files = sourceDir.listFiles() ?: return

            for (file in files) {
                // Only directories named Live_ followed by a number without leading zeros, such as
                // Live_0 or Live_12 but not Live_01, are copied. They go recursively into a fresh
                // unique folder.
                if (file.isDirectory && "Live_(0|[1-9][0-9]*)".toRegex().matches(file.name)) {
                    val newFolder = uniqueFolder(destDir, prefix + file.name)
                    file.copyRecursively(newFolder)
                } else if (file.name.startsWith("Pic", false)) {
                    // A file without an extension gets one from its content. Only the bounds are
                    // decoded, so no pixels are loaded; a JPEG MIME type gives .jpg, and anything
                    // else, undecodable files included, gives .png.
                    if (file.extension == "") {
                        var isJpeg = false
                        try {
                            val options = BitmapFactory.Options()
                            options.inJustDecodeBounds = true
                            BitmapFactory.decodeFile(file.absolutePath, options)
                            isJpeg = options.outMimeType == "image/jpeg"
                        } catch (e: Exception) {
                        }

                        if (isJpeg) {
                            // With prefix 03-05_14-30_ and a JPEG named Pic1, this copies to
                            // 03-05_14-30_Pic1.jpg, or to 03-05_14-30_Pic1-1.jpg when that name is
                            // taken.
                            file.copyTo(
                                uniqueFile(destDir, prefix + file.nameWithoutExtension, "jpg")
                            )
                        } else {
                            file.copyTo(
                                uniqueFile(destDir, prefix + file.nameWithoutExtension, "png")
                            )
                        }
                    } else {
                        file.copyTo(
                            uniqueFile(destDir, Helpers.concat(prefix, file.nameWithoutExtension), file.extension)
                        )
                    }
                } else if (file.name.startsWith("Video", false) &&
                    !file.nameWithoutExtension.endsWith("_shot", false)
                ) {
                    // Video files whose base name ends in _shot are left out, and the others keep
                    // their own extension.
                    file.copyTo(
                        uniqueFile(destDir, Helpers.concat(prefix, file.nameWithoutExtension), file.extension)
                    )
                } else if (file.name.startsWith("Audio", false)) {
                    file.copyTo(
                        uniqueFile(destDir, Helpers.concat(prefix, file.nameWithoutExtension), file.extension)
                    )
                }
            }
        }

        @JvmStatic
        fun calculateBase(d1: Double, d2: Double): Double {
            // Example with d1 = 0 and d2 = 0: the scaled terms are 0, avgMinutesDuration rises to
            // its floor of 1, and the result is 23 / 1.4 ≈ 16.43. calculateMetrics recomputes the
            // same terms.
            val scaledDuration = d1 * 0.1268965517241379
            val avgMinutes = scaledDuration * 0.7
            val totalSeconds = avgMinutes * 0.018
            val avgMinutesDuration = Math.max(1.0, d1 / 360.0)
            return ((avgMinutesDuration * 23) + (totalSeconds + d2)) / 1.4
        }

        @JvmStatic
        fun divide(p: Long, q: Long, mode: RoundingMode): Long {
            // q = 0 throws ArithmeticException from the Long division, and an exact division
            // returns at once in every mode.
            val div = p / q
            val rem = p - q * div
            if (rem == 0L) {
                return div
            }
            // signum is -1 when p and q differ in sign and 1 otherwise. It is the sign of the true
            // quotient, so adding it moves div one step away from zero.
            val signum = ((p xor q) shr 63).toInt() or 1
            val increment: Boolean = when (mode) {
                RoundingMode.UNNECESSARY -> {
                    // rem is never 0 at this point, so checkRoundingUnnecessary always receives
                    // false.
                    MathChecks.checkRoundingUnnecessary(rem == 0L)
                    false
                }

                RoundingMode.DOWN -> false
                // Example: p = -7 and q = 2 give div = -3 and rem = -1, and FLOOR sees signum -1
                // and returns -4.
                RoundingMode.FLOOR -> signum < 0
                RoundingMode.UP -> true
                RoundingMode.CEILING -> signum > 0
                RoundingMode.HALF_DOWN, RoundingMode.HALF_UP, RoundingMode.HALF_EVEN -> {
                    val absRem = Math.abs(rem)
                    // Comparing rem with q minus rem tests rem against half of q without dividing.
                    // Example: p = 7 and q = 2 give div 3, rem 1 and a comparison of 0, a tie, so
                    // HALF_EVEN rounds to the even 4 while HALF_DOWN keeps 3.
                    val cmpRemToHalfDivisor = absRem - (Math.abs(q) - absRem)
                    if (cmpRemToHalfDivisor == 0L) {
                        mode == RoundingMode.HALF_UP ||
                                (mode == RoundingMode.HALF_EVEN && (1L and div) != 0L)
                    } else {
                        cmpRemToHalfDivisor > 0L
                    }
                }

                else -> throw AssertionError()
            }
            return if (increment) div + signum else div
        }

        @JvmStatic
        fun isEqual(x: IntArray, y: IntArray): Boolean {
            for (i in 4 downTo 0) {
                if (x[i] != y[i]) {
                    return false
                }
            }
            return true
        }

        @JvmStatic
        fun equalsIgnoreCaseAscii(s1: String, s2: String): Boolean {
            val length = s1.length
            // The same instance returns true at once, and different lengths rule out a match
            // before any character is read.
            if (s1 === s2) {
                return true
            }
            if (length != s2.length) {
                return false
            }
            for (i in 0 until length) {
                val c1 = s1[i]
                val c2 = s2[i]
                if (c1 != c2) {
                    // OR-ing 0x20 folds 'A'..'Z' onto 'a'..'z', and subtracting 97 maps letters to
                    // 0..25, while anything else lands at 26 or above or wraps to a large char. So
                    // two different chars match only when they are the same letter in either case,
                    // e.g. 'Q' and 'q' both give 16.
                    val c = ((c1.code or 0x20) - 97).toChar()
                    if (c >= '\u001a' || c != ((c2.code or 0x20) - 97).toChar()) {
                        return false
                    }
                }
            }
            return true
        }

        @JvmStatic
        fun exportDiariesToPdf(
            elevation: Float,
            dispatcher: ActionDispatcher?,
            context: Context,
            isCancelled: Function0<Any?>,
            onComplete: Function1<Any?, Any?>,
            onProgress: Function2<Int, Float, Unit>,
            exportFolder: File,
            mediaSizeName: String,
            diaries: List<Diary>,
            combine: Boolean,
            splitByDay: Boolean,
            splitByDiary: Boolean,
            isPrint: Boolean
        ) {
            // exportDiaryPage blocks on runBlocking for each page, so the call is refused on the
            // main thread.
            if (
                Looper.myLooper() == Looper.getMainLooper()
            ) {
                throw IllegalStateException("PDF export must run off the main thread")
            }
            // An empty list, or an export folder that can be neither found nor created, is
            // rejected before any file is made.
            require(diaries.isNotEmpty()) { "pdf-export-empty" }
            val folder = exportFolder
            check(folder.isDirectory || folder.mkdirs()) { "pdf-export-directory-unavailable" }
            val mediaSize = BackupSettings.getPrintMediaSize(mediaSizeName)
            val dpi = context.resources.displayMetrics.density
            require(!dpi.isInfinite() && !dpi.isNaN() && dpi > 0.0f) { "Failed requirement." }
            require(!elevation.isInfinite() && !elevation.isNaN() && elevation > 0.0f) { "Failed requirement." }
            // Worked example: elevation 2 and density 2 give a scale of 0.75.
            val scale = (elevation * 0.75f) / dpi
            // Media sizes are in mils, thousandths of an inch, and a PDF point is 1/72 inch, so
            // ISO A4 at 8268 x 11693 mils becomes 595 x 842 points.
            val pointsWidth = ((mediaSize.widthMils * 72.0f) / 1000.0f).roundToInt()
            val pointsHeight = ((mediaSize.heightMils * 72.0f) / 1000.0f).roundToInt()
            val marginMm = when (mediaSize.id) {
                PrintAttributes.MediaSize.ISO_A4.id -> 20.0f
                PrintAttributes.MediaSize.ISO_A5.id -> 15.0f
                PrintAttributes.MediaSize.ISO_A6.id -> 12.0f
                PrintAttributes.MediaSize.ISO_A7.id -> 10.0f
                else -> 8.0f
            }
            // An A4 margin of 20 mm becomes 20 / 25.4 * 72 ≈ 56.7, rounded to 57 points per side.
            val marginPoints = ((marginMm / 25.4f) * 72).roundToInt()
            val pdfWidth = pointsWidth - (marginPoints * 2)
            // Continuing A4 at scale 0.75: the 481 points left after 595 - 114 give 641 content
            // units wide, and 842 - 114 = 728 gives 971 high. Both values are kept at 1 or more.
            val contentWidth = (pdfWidth / scale).roundToInt().coerceAtLeast(1)
            val pdfHeight = pointsHeight - (marginPoints * 2)
            val contentHeight = (pdfHeight / scale).roundToInt().coerceAtLeast(1)
            val contentSize = Pair(contentWidth, contentHeight)
            // The margin is stored on all four sides of the Rect.
            val contentRect = Rect(marginPoints, marginPoints, marginPoints, marginPoints)
            val layout = DocumentLayout(
                pointsWidth,
                pointsHeight,
                contentRect,
                contentSize,
                scale
            )
            // Every output file is recorded before it is written, so the catch below can remove
            // it.
            val outputFiles = ArrayList<File>()
            try {
                // With combine or splitByDiary each diary gets its own PDF; otherwise all diaries
                // go into one diary_0.pdf.
                if (combine || splitByDiary) {
                    diaries.forEachIndexed { index, diary ->
                        val destination = when {
                            // splitByDay shares one yyyyMMdd folder among diaries of the same day,
                            // splitByDiary makes a new unique folder per diary, and otherwise
                            // files go straight into the export folder. splitByDay takes
                            // precedence when both are set.
                            splitByDay -> {
                                val day = DateTimeHelper.formatTime(
                                    diary.suitShowTime,
                                    SimpleDateFormat("yyyyMMdd", Locale.getDefault())
                                )
                                File(folder, day)
                            }

                            splitByDiary -> uniqueFolder(
                                folder,
                                DateTimeHelper.formatTime(
                                    diary.suitShowTime,
                                    SimpleDateFormat("yyyy-MM-dd_HH-mm", Locale.getDefault())
                                )
                            )

                            else -> folder
                        }
                        check(destination.isDirectory || destination.mkdirs())
                        val timePrefix = DateTimeHelper.formatTime(
                            diary.suitShowTime,
                            SimpleDateFormat("yyyy-MM-dd_HH-mm", Locale.getDefault())
                        )
                        // Name collisions, such as two diaries in the same minute, get -1, -2
                        // suffixes from uniqueFile.
                        val output = uniqueFile(destination, timePrefix, "pdf")
                        outputFiles += output
                        // Only the first diary's document reports chunk files to the dispatcher.
                        val reporter = if (index == 0) dispatcher else null
                        // isCancelled is compared with true, so only a Boolean true counts as a
                        // cancel, and use closes the document even if a page throws.
                        StreamingPdfExport(context, output, { isCancelled() == true }, asChunkListener(reporter)).use { document ->
                            exportDiaryPage(isPrint, context, layout, mediaSizeName, onProgress, document, diary, index)
                            document.finish()
                            // Media are copied only after the PDF is finished and a further
                            // cancellation check passes; they go into the diary's folder with an
                            // MM-dd_HH-mm_ prefix.
                            if (splitByDiary) {
                                document.checkCancellation()

                                val appSource = LocalFileHelper.getOrCreateDirectory(
                                    diary.uuid,
                                    FileType.DIARY_ROOT
                                )
                                copyMediaFiles(
                                    appSource,
                                    destination,
                                    DateTimeHelper.formatTime(
                                        diary.suitShowTime,
                                        SimpleDateFormat("MM-dd_HH-mm", Locale.getDefault())
                                    ) + "_"
                                )
                            }
                        }
                        // onComplete fires once per diary, each time with a one-element list.
                        onProgress.invoke(index, 1.0f)
                        onComplete.invoke(listOf(output))
                    }
                    // Returning here skips the single-file path below.
                    return
                }

                val output = uniqueFile(folder, "diary_0", "pdf")
                outputFiles += output
                // All diaries stream into one document with the dispatcher attached. Each page
                // reports 0.95, and the final 1.0 comes only after finish.
                StreamingPdfExport(context, output, { isCancelled() == true }, asChunkListener(dispatcher)).use { document ->
                    diaries.forEachIndexed { index, diary ->
                        exportDiaryPage(isPrint, context, layout, mediaSizeName, onProgress, document, diary, index)
                        onProgress.invoke(index, 0.95f)
                    }
                    document.finish()
                }
                onProgress.invoke(diaries.lastIndex, 1.0f)
                onComplete.invoke(listOf(output))
            } catch (e: Throwable) {
                // On any failure, the PDF files created by this call are deleted, including ones
                // already passed to onComplete, and the error is rethrown. Folders and copied
                // media stay.
                outputFiles.forEach { file -> file.delete() }
                throw e
            }
        }

        @JvmStatic
        fun exportDiaryPage(
            isPrint: Boolean,
            context: Context,
            layout: DocumentLayout,
            mediaSizeName: String,
            onProgress: Function2<Int, Float, Unit>,
            document: StreamingPdfExport,
            diary: Diary,
            index: Int
        ) {
            // Cancellation is checked before any database load, so a cancel takes effect between
            // diaries.
            document.checkCancellation()
            var diaryField: Diary = diary
            if (diary.richContent == "__LOCKTIME_CONTENT_NOT_LOADED__") {
                // The list entry holds no content; load the stored diary with status 1.
                diaryField = DiaryRepository.findByUuid(AppBridge.getDatabase().diaryDao(), diary.uuid)
                    .firstOrNull { it.status == 1 }
                    ?: throw IOException(Helpers.append("pdf-diary-not-found: ", diary.uuid))
            }
            // The directory is resolved from the loaded diary rather than the passed one.
            val diaryDirectory = LocalFileHelper.getDiaryDirectory(
                diaryField,
                diaryField.uuid
            )
            // runBlocking holds the calling thread until ExportPreviewCoroutine completes, so each
            // page is finished before the caller moves on to the next diary.
            kotlinx.coroutines.runBlocking(block = ExportPreviewCoroutine(
                    isPrint,
                    diaryDirectory,
                    diaryField,
                    context,
                    layout,
                    document,
                    mediaSizeName,
                    onProgress,
                    index,
                    null
                ) as suspend kotlinx.coroutines.CoroutineScope.() -> Any?)
        }

        @JvmStatic
        fun toFieldLimbs(n: BigInteger): IntArray {
            // Negative values and values longer than 160 bits are rejected, and zero gives five
            // zero limbs.
            if (n.signum() < 0 || n.bitLength() > 160) {
                throw IllegalArgumentException()
            }
            val limbs = IntArray(5)
            var value = n
            for (i in 0..4) {
                // toInt keeps the low 32 bits, so limb 0 gets the least significant word, matching
                // toBigInteger's order. For example, 2^32 + 5 gives limbs 5, 1, 0, 0, 0.
                limbs[i] = value.toInt()
                value = value.shiftRight(32)
            }
            return limbs
        }

        @JvmStatic
        fun gcd(a: Long, b: Long): Long {
            MathChecks.checkNonNegative(a, "a")
            MathChecks.checkNonNegative(b, "b")
            // If either argument is 0 the other is returned, so gcd(0, 0) is 0.
            if (a == 0L) {
                return b
            }
            if (b == 0L) {
                return a
            }
            // Common factors of two are set aside and restored at the end, using the smaller
            // trailing-zero count.
            val aTwos = java.lang.Long.numberOfTrailingZeros(a)
            var x = a shr aTwos
            val bTwos = java.lang.Long.numberOfTrailingZeros(b)
            var y = b shr bTwos
            // Binary GCD on the odd parts.
            while (x != y) {
                // In this branch-free step, minDeltaOrZero is delta when negative and 0 otherwise,
                // so y becomes min(x, y) and x becomes the odd part of |x - y|. Example a = 12, b
                // = 18: x = 3 and y = 9; delta -6 gives y = 3 and x = 3, and the result is 3 shl 1
                // = 6.
                val delta = x - y
                val minDeltaOrZero = delta shr 63 and delta
                val absDelta = delta - minDeltaOrZero - minDeltaOrZero
                y += minDeltaOrZero
                x = absDelta shr java.lang.Long.numberOfTrailingZeros(absDelta)
            }
            return x shl Math.min(aTwos, bTwos)
        }

        @JvmStatic
        fun uniqueFolder(baseDir: File, baseName: String): File {
            // The base name is tried first. After that, names come from a_2.i with the counter,
            // the base name and a dash, counting up from 1 until a name does not exist.
            var folder = File(baseDir, baseName)
            var counter = 1
            while (folder.exists()) {
                folder = File(baseDir, a_2.i(counter, baseName, "-"))
                counter++
            }
            return folder
        }

        @JvmStatic
        fun uniqueFile(baseDir: File, baseName: String, extension: String): File {
            // Tries name.ext, then name-1.ext, name-2.ext and so on; the file is not created, only
            // its path is returned.
            var file = File(baseDir, baseName + "." + extension)
            var counter = 1
            while (file.exists()) {
                file = File(baseDir, "$baseName-$counter.$extension")
                counter++
            }
            return file
        }

        @JvmStatic
        fun lowestBit(x: IntArray): Int {
            // Limb 0 holds the least significant bits, so this is the parity of the whole value: 1
            // for odd, 0 for even.
            return x[0] and 1
        }
    }
}

// The export's dispatcher, told of each PDF chunk file as it is written.
private fun asChunkListener(dispatcher: ActionDispatcher?): ((File) -> Unit)? =
    if (dispatcher == null) null else { file: File -> dispatcher.invoke(file); Unit }
