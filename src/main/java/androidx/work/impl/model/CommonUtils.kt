/*
 * Shared top-level helpers that are independent of each other. Most are small conversions: string
 * padding, hex digests, dp-to-pixel rounding, HTTP request bodies, reflective cloning, and filters
 * over map values. Larger pieces build a PDF font descriptor from font metrics, read an SQLite
 * index description into an index record, and draw bitmaps and gradients on a canvas. The only
 * shared state is `taskHandler`, which `postToTaskThread` creates on its first call and then
 * reuses.
 */
package androidx.work.impl.model

import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.os.Handler
import android.os.HandlerThread

import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.math.BigInteger
import java.security.MessageDigest
import java.util.TreeMap

import com.tom_roush.fontbox.afm.CharMetric
import com.tom_roush.fontbox.afm.FontMetrics
import app.media.AppHolder
import app.common.util.AppContextProvider
import okhttp3.internal.checkOffsetAndCount
import com.tom_roush.pdfbox.cos.COSDictionary as DictionaryValue
import com.tom_roush.pdfbox.cos.COSName as NameKey
import com.tom_roush.pdfbox.cos.COSString as StringValue
import com.tom_roush.pdfbox.pdmodel.font.PDFontDescriptor as FontDescriptor
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.apache.http.params.HttpParams as HttpParameters
import androidx.room.util.TableInfo.Index as IndexInfo
import androidx.sqlite.db.SupportSQLiteDatabase as Database
import app.backup.thirdparty.MoodDraftCreate
import app.backup.thirdparty.TagDraftCreate
import app.backup.thirdparty.ThirdPartyMoodDraft
import app.backup.thirdparty.ThirdPartyTagDraft
import app.util5.AppUtils.Companion as Dimens
import org.apache.http.util.Args as Arguments

fun getPackageKey(): String {
    // A failure reading the package name falls back to an empty string, so the function still
    // returns a key.
    val pkgName = try {
        AppHolder.getInstance().application.applicationContext.packageName
    } catch (t: Throwable) {
        com.google.android.gms.internal.auth.h_2.i(t)
        ""
    }
    // Padding with 28 characters before taking the first 24 means the substring never goes out of
    // range, even for an empty name: short names are padded and long ones are cut at 24.
    val raw = pkgName + "0000000000000000000000000000"
    return raw.substring(0, 24)
}
/**
 * Fills a new font descriptor dictionary from the metrics. A font whose encoding scheme is
 * "FontSpecific" gets the symbolic bit set and the non-symbolic bit cleared; every other font gets
 * the reverse.
 */
fun FontMetrics.toFontSettings(): FontDescriptor {
    val builtInFallback = encodingScheme == "FontSpecific"
    val descriptor = FontDescriptor(DictionaryValue().apply { setItem(NameKey.TYPE, NameKey.FONT_DESC) })
    val dictionary: DictionaryValue = descriptor.cosObject
    dictionary.setItem(NameKey.FONT_NAME, fontName?.let { NameKey.getPDFName(it) })
    dictionary.setItem(NameKey.FONT_FAMILY, familyName?.let { StringValue(it) })
    if (descriptor.flags == -1)
        descriptor.flags = dictionary.getInt(NameKey.FLAGS, null, 0)
    // Bit 0x20 marks a non-symbolic font, bit 4 a symbolic one.
    var flags = if (!builtInFallback)
        descriptor.flags or 0x20
    else
        descriptor.flags and 0x20.inv()
    dictionary.setInt(NameKey.FLAGS, flags)
    descriptor.flags = flags
    if (flags == -1)
        descriptor.flags = dictionary.getInt(NameKey.FLAGS, null, 0)
    // The second flag step starts from the value written just above, so both bit changes end up in
    // the final FLAGS entry.
    flags = if (builtInFallback)
        descriptor.flags or 4
    else
        descriptor.flags and 4.inv()
    dictionary.setInt(NameKey.FLAGS, flags)
    descriptor.flags = flags
    val ff = PDRectangle(fontBBox)
    dictionary.setItem(NameKey.FONT_BBOX, ff.cosArray)
    dictionary.setFloat(NameKey.ITALIC_ANGLE, italicAngle)
    dictionary.setFloat(NameKey.ASCENT, ascender)
    dictionary.setFloat(NameKey.DESCENT, descender)
    dictionary.setFloat(NameKey.CAP_HEIGHT, capHeight)
    dictionary.setFloat(NameKey.XHEIGHT, xHeight)
    var sumW = 0f
    var count = 0f
    // Only positive widths count toward the average, so zero-width glyphs don't lower it: widths
    // 500, 0 and 700 give 1200 / 2 = 600.
    for (charMetric in charMetrics as List<CharMetric>) {
        val width = charMetric.wx
        if (width > 0f) {
            sumW += width
            count += 1f
        }
    }
    // If no glyph has a positive width, the sum stays 0 and the average is written as 0 instead of
    // dividing by zero.
    val avgW = if (sumW > 0f) sumW / count else 0f
    dictionary.setFloat(NameKey.AVG_WIDTH, avgW)
    dictionary.setItem(NameKey.CHAR_SET, characterSet?.let { StringValue(it) })
    dictionary.setFloat(NameKey.STEM_V, 0f)
    return descriptor
}
/**
 * Throws IllegalArgumentException naming `key` unless the array holds exactly two non-null
 * entries.
 */
infix fun Array<BigInteger?>.requireTwoValues(key: String) {
    require(this.size == 2 && this[0] != null && this[1] != null) { """'$key' must consist of exactly 2 (non-null) values""" }
}
@Throws(CloneNotSupportedException::class)
fun Any?.cloneReflectively(): Any? {
    if (this == null)
        return null
    if (this !is Cloneable)
        throw CloneNotSupportedException()
    val c: Class<*> = this.javaClass
    val method = try {
        c.getMethod("clone")
    } catch (e: NoSuchMethodException) {
        throw NoSuchMethodError(e.message)
    }

    try {
        return method.invoke(this)
    } catch (e: InvocationTargetException) {
        val cause = e.cause
        if (cause is CloneNotSupportedException) {
            throw cause
        } else {
            throw Error("Unexpected exception", cause)
        }
    } catch (e: IllegalAccessException) {
        throw IllegalAccessError(e.message)
    }
}
fun String.asRequestBody(mediaType: MediaType? = null): RequestBody {
    var charset = Charsets.UTF_8
    var finalMediaType = mediaType
    // A media type without a charset gets "; charset=utf-8" appended and the text is encoded as
    // UTF-8. A declared charset is used for encoding instead. With no media type at all, UTF-8 is
    // used and the type stays null.
    if (finalMediaType != null) {
        val resolvedCharset = finalMediaType.charset(null)
        if (resolvedCharset == null) {
            finalMediaType = "$finalMediaType; charset=utf-8".toMediaTypeOrNull()
        } else {
            charset = resolvedCharset
        }
    }
    val bytes = toByteArray(charset)
    val length = bytes.size
    // Offset 0 and the full length always lie within the array, so this bounds check cannot fail
    // here.
    checkOffsetAndCount(bytes.size.toLong(), 0L, length.toLong())
    return bytes.toRequestBody(finalMediaType, 0, length)
}
fun Context.dpToPx(dp: Number): Int {
    val density = this.resources.displayMetrics.density
    // Adding 0.5 before truncating rounds positive results to the nearest pixel: 10 dp at density
    // 2.625 is 26.25 + 0.5 = 26.75, giving 26.
    return (dp.toFloat() * density + 0.5f).toInt()
}
fun drawCenterCrop(canvas: Canvas, bgBitmap: Bitmap) {
    val bitmapWidth = bgBitmap.width
    val bitmapHeight = bgBitmap.height
    val canvasWidth = canvas.width
    val canvasHeight = canvas.height
    val scaleX = canvasWidth.toFloat() / bitmapWidth.toFloat()
    val scaleY = canvasHeight.toFloat() / bitmapHeight.toFloat()
    // The larger of the two scales makes the bitmap cover the whole canvas, and the overflow is
    // split evenly between both sides. For a 100x50 bitmap on a 200x200 canvas, the scale is
    // max(2, 4) = 4, giving 400x200 with left = -100 and top = 0.
    val scale = maxOf(scaleX, scaleY)
    val scaledWidth = bitmapWidth * scale
    val scaledHeight = bitmapHeight * scale
    val left = (canvasWidth - scaledWidth) / 2
    val top = (canvasHeight - scaledHeight) / 2
    val srcRect = Rect(0, 0, bitmapWidth, bitmapHeight)
    val dstRect = RectF(left, top, left + scaledWidth, top + scaledHeight)
    val paint = Paint().apply { isAntiAlias = true }
    com.tencent.mm.opensdk.modelbiz.a_2.s(Thread.currentThread().name, ":", "drawCenterCrop bgBitmap:$bgBitmap srcRect:$srcRect dstRect:$dstRect", "BgView")
    canvas.drawBitmap(bgBitmap, srcRect, dstRect, paint)
}
fun drawGradientBackground(width: Float, pos: Float, center: Int, bottom: Int, canvas: Canvas) {
        try {
            // The middle color averages each ARGB channel of the two inputs: opaque black and
            // opaque white give (255, 127, 127, 127). If that throws, `center` is used instead.
            Color.argb(
                (Color.alpha(center) + Color.alpha(bottom) ) / 2,
                (Color.red(center) + Color.red(bottom) ) / 2,
                (Color.green(center) + Color.green(bottom) ) / 2,
                (Color.blue(center) + Color.blue(bottom) ) / 2
            )
        } catch ( e: Exception ) {
            center
        }.run {
            val colors = intArrayOf(center, this, bottom)
            val positions = floatArrayOf(0f, pos, 1f)

            val y = width - Dimens.dpToPx(5).toFloat()
            // The gradient's start point is kept within the canvas height. The first color sits at
            // `fixY`, the middle color at fraction `pos`, and the last color at y = 0.
            val fixY = if (y > canvas.height) canvas.height.toFloat() else y
            val gradient = LinearGradient(0f, fixY, 0f, 0f, colors, positions, Shader.TileMode.CLAMP)

            val paint = Paint().apply {
                shader = gradient
                isAntiAlias = true
            }
            // Fills the full canvas width between y = 0 and y = `width`.
            canvas.drawRect(0f, width, canvas.width.toFloat(), 0f, paint)
        }
    }
fun IntArray.matches( other: IntArray ) : Boolean {
    // Arrays of different lengths are rejected at once, before any element is compared.
    if ( size != other.size ) return false
    var result = true
    // Checks every element instead of stopping at the first difference.
    for ( i in size - 1 downTo 0 ) {
        result = result and ( get(i) == other[i] )
    }
    return result
}
fun HttpParameters.getConnectionTimeout(): Long {
        Arguments.notNull( this, "HTTP parameters" )
        // The "http.conn-manager.timeout" value wins if present. Otherwise the int
        // "http.connection.timeout" is used, with 0 as its default. A value stored under the first
        // key with a type other than Long makes the cast throw.
        val value = getParameter( "http.conn-manager.timeout" ) as Long?
        return value ?: getIntParameter( "http.connection.timeout", 0 ).toLong()
    }
fun getString(resId: Int): String {
    // Resolves the string through the application-wide context from `AppContextProvider`, not
    // through a caller-supplied one.
    val ctx: Context = AppContextProvider.context
    return ctx.resources.getString(resId)
}
inline val String.sha256: String
    get() {
        val digest = MessageDigest.getInstance("SHA-256")
        // The string is encoded as UTF-8. Each of the 32 digest bytes becomes two lowercase hex
        // characters, high nibble first, so byte 0xAB (171) yields "ab" and the result is always
        // 64 characters long.
        val hash = digest.digest(this.toByteArray())
        val hexChars = CharArray(hash.size * 2)
        for (j in hash.indices) {
            val v = hash[j].toInt() and 0xFF
            hexChars[j * 2] = "0123456789abcdef"[v ushr 4]
            hexChars[j * 2 + 1] = "0123456789abcdef"[v and 0x0F]
        }
        return String(hexChars)
    }
inline val Map<*, *>.unique: ArrayList<ThirdPartyMoodDraft>
    get() = values
        .filterIsInstance<MoodDraftCreate>()
        .map { it.draft }
        .distinctBy { it.uuid }
        .toCollection(ArrayList())
/** Reads the index_xinfo pragma from SQLite, which returns information about the columns
 * of an index. */
@Throws(IOException::class)
fun Database.readIndexInfo(name: String, unique: Boolean): IndexInfo? {
    query("PRAGMA index_xinfo(`$name`)").use { cursor ->
        val orderColumnIx = cursor.getColumnIndex("seqno")
        val columnNameColumnIx = cursor.getColumnIndex("cid")
        val columnNameIx = cursor.getColumnIndex("name")
        val descIx = cursor.getColumnIndex("desc")

        if (orderColumnIx == -1 || columnNameColumnIx == -1 || columnNameIx == -1 || descIx == -1) {
            return null
        }

        // TreeMap keeps the columns sorted by their position in the index
        val table = TreeMap<Int, String>()
        val descOrders = TreeMap<Int, String>()

        while (cursor.moveToNext()) {
            // Rows with a negative cid are skipped, because SQLite uses these for the rowid or for
            // expression entries rather than named table columns.
            if (cursor.getInt(columnNameColumnIx) < 0) {
                continue
            }

            val order = cursor.getInt(orderColumnIx)

            val columnName = cursor.getString(columnNameIx)
            // A positive `desc` flag means the column is sorted descending.
            val desc = if (cursor.getInt(descIx) > 0) "DESC" else "ASC"
            table[order] = columnName
            descOrders[order] = desc
        }

        return IndexInfo(name, unique, table.values.toList(), descOrders.values.toList())
    }
}
val CharSequence.trimMargin: CharSequence
    get() = when {
        // Removes exactly one trailing newline, so "a\n\n" becomes "a\n". Empty input is returned
        // unchanged.
        isNotEmpty() && this[length - 1] == '\n' -> subSequence(0, length - 1)
        else -> this
    }
fun Runnable.postToTaskThread() {
        // The background thread and its handler are created on the first call only. Later
        // runnables queue on the same looper and run one at a time in posting order.
        if (taskHandler === null) {
            val thread = HandlerThread("sdkTaskThread")
            thread.start()
            taskHandler = Handler(thread.looper)
        }
        taskHandler!!.post(this)
    }
inline val Map<*, *>.uniqueByName: ArrayList<ThirdPartyTagDraft>
    get() = values
        .filterIsInstance<TagDraftCreate>()
        .map { it.draft }
        .distinctBy { it.uuid }
        .toCollection(ArrayList())
inline val Int.asTwoDigits: String get() {
    return try {
        // Values below 10 get a leading zero: 7 becomes "07", while 12 stays "12".
        if (this < 10) "0$this" else this.toString()
    } catch (e: Exception) {
        this.toString()
    }
}
fun Int.isTimedOut(startedAt: Int, timeout: Int): Boolean {
    // The difference is computed in Long and floored at 0 before comparing. With receiver 3 and
    // timeout 10, `remaining` is 7, so a `startedAt` of 8 returns true and 7 returns false.
    val remaining = timeout.toLong() - this
    return startedAt > (if (remaining < 0L) 0L else remaining)
}
/**
 * Handler for the background thread used by `postToTaskThread`; it stays null until that function
 * is first called.
 */
@JvmField
var taskHandler: Handler? = null
