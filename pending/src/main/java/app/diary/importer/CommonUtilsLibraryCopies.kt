package app.diary.importer

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.Typeface
import android.media.MediaMetadataRetriever
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.AbsListView
import android.widget.HorizontalScrollView
import android.widget.ScrollView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import app.diary.model.NoteBookSettings
import app.diary.util2.DiaryUtils
import app.teltador.SwitchCallback
import app.notebook.NotebookRecord
import app.notebook.NotebookRepository
import app.util.Helpers
import app.util6.ArchiveUtils
import app.util6.ArgumentChecks
import app.util6.MiscUtils
import app.view.DialogUtils
import box.BoxInfo
import box.MotionPhotoMuxer
import box.PairBytes
import com.adobe.xmp.XMPException
import com.lp.diary.time.lock.feature.picker.MediaPickerHelper.PickerType
import contents.ContentsAdapter
import contents.ContentsRow
import contents.Logger2
import dev.livemedia.core.LiveMediaException
import geometry.OffsetMath
import logging.Logger
import notebook.PaperPoint
import app.codec.hex.c_2
import session.AliyunLoginSession
import ui.layout.ActionHolder
import ui.layout.NodeChain
import ui.node.AttachableNode
import com.adobe.xmp.XMPMetaFactory
import com.adobe.xmp.impl.Utils as XmlNames
import com.adobe.xmp.impl.xpath.XMPPath
import com.adobe.xmp.impl.xpath.XMPPathSegment as PathSegment
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.Serializable
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import kotlin.math.abs
import kotlin.math.roundToInt

// Library internals (Compose pointer-input node chain hit test, okhttp/okio-style logger wrapper, Guava UnsignedLongs.toString)
// moved verbatim out of CommonUtils: no call site in the tree calls them.
private object CommonUtilsLibraryCopies {
        fun containsDragPoint(
            event: androidx.compose.ui.draganddrop.e_2,
            point: Long
        ): Boolean {
            // The result is false unless the node and the outer chain's tail are both attached.
            if (!(event as AttachableNode).node.attached) return false

            val modifier = NodeChain.layoutNodeOf(event)
            val chain = modifier.nodes
            val c = chain.outer as ActionHolder
            if (!c.tail.attached) return false

            val size = c.size
            val paddingX = OffsetMath.xOf(point)
            val paddingY = OffsetMath.yOf(point)

            // size packs the width into the high 32 bits and the height into the low 32.
            // 0x00000064_00000032 gives width 100 and height 50.
            val width = (size shr 32).toInt()
            val height = (size and 0xFFFF_FFFF).toInt()

            // Bounds are compared in root coordinates, starting from the local origin. Closed
            // ranges count a point on the right or bottom edge as inside.
            val origin = c.localToRoot(0L)
            val left = OffsetMath.xOf(origin)
            val top = OffsetMath.yOf(origin)
            val right = left + width
            val bottom = top + height

            if (paddingX in left.toFloat()..right.toFloat()) {
                if (paddingY in top.toFloat()..bottom.toFloat()) {
                    return true
                }
            }
            return false
        }

        // Loggers that are already wrapped are returned unchanged, so a second call never wraps
        // twice.
        fun wrapForSerialization(logger: Logger2): Logger2 = when (logger) {
            is ContentsAdapter -> logger
            is ContentsRow -> logger
            else -> if (logger is Serializable) {
                ContentsRow(logger)
            } else {
                ContentsAdapter(logger)
            }
        }

        fun toUnsignedString(radix: Int, value: Long): String {
            ArgumentChecks.checkArgument(
                "radix (%s) must be between Character.MIN_RADIX and Character.MAX_RADIX",
                radix,
                radix >= 2 && radix <= 36
            )
            if (value == 0L) {
                return "0"
            }
            if (value > 0L) {
                return java.lang.Long.toString(value, radix)
            }
            // A negative value is printed as 2^64 + value. Digits are filled from the end of the
            // 64-char buffer.
            var pos = 64
            val buffer = CharArray(64)
            val mask = radix - 1
            var remaining = value
            // This is true only for power-of-two radixes: each digit is the low bits, and the
            // value then shifts right by log2(radix). -1 in radix 16 gives "ffffffffffffffff".
            if ((radix and mask) == 0) {
                // Power-of-two radix: emit digits by shifting
                val shift = radix.countTrailingZeroBits()
                do {
                    pos--
                    buffer[pos] = Character.forDigit(remaining.toInt() and mask, radix)
                    remaining = remaining ushr shift
                } while (remaining != 0L)
            } else {
                // One unsigned division brings the quotient into positive range, so plain signed /
                // and % work from there on. For an even radix, (v ushr 1) / (radix / 2) equals the
                // unsigned v / radix. -1 in radix 10 gives "18446744073709551615".
                var quotient = if ((radix and 1) == 0) {
                    (remaining ushr 1) / (radix ushr 1)
                } else {
                    unsignedDivide(remaining, radix.toLong())
                }
                val divisor = radix.toLong()
                pos = 63
                buffer[63] = Character.forDigit((remaining - quotient * divisor).toInt(), radix)
                while (quotient > 0L) {
                    pos--
                    buffer[pos] = Character.forDigit((quotient % divisor).toInt(), radix)
                    quotient /= divisor
                }
            }
            return String(buffer, pos, 64 - pos)
        }

}
