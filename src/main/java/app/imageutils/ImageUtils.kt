/*
 * Provides top-level helpers for image dates, SHA-256 hashing, byte encoding, click debouncing and
 * view styling, plus an ImageUtils object that exposes some of them to Java as static methods. To
 * find a date, getEarliestImageDate calls readExifDate and then the file-time readers, and passes
 * every candidate through filterDateUpTo. isSameNormalized goes through normalizeAndHash to
 * sha256Hex. The only shared mutable state is lastActionTime, which isDebounced reads and writes
 * under lock.
 */
package app.imageutils

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.media.ExifInterface
import android.os.SystemClock
import android.util.Log
import android.view.KeyEvent
import android.view.View
import app.notebook.ui.DebouncedClickListener
import app.codec.hex.HexCodec
import app.imageutils.ImageDateSource
import app.textpanel.ColorPalette
import app.textpanel.TextColorData
import app.util.Helpers
import androidx.work.impl.model.e_2
import com.lp.common.cloud.data.alipan.GarroFenServerFailureReason
import java.io.File
import java.nio.file.Files
import java.nio.file.attribute.BasicFileAttributes
import java.security.MessageDigest
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Public and JVM-visible, so code outside isDebounced can write it without taking the lock; -1
 * means no action has been accepted yet.
 */
@JvmField
var lastActionTime = -1L

// Big-endian UTF-16 bytes, with room for one extra char at the end
fun CharArray?.toUtf16Bytes(): ByteArray {
    if (this == null || size <= 0) {
        return ByteArray(0)
    }
    // For a 3-char array, 8 bytes are allocated and the last two stay zero.
    val out = ByteArray((size + 1) * Char.SIZE_BYTES)
    for (i in 0..<size) {
        val codePoint = this[i].code
        out[i * 2] = (codePoint ushr 8).toByte()
        out[i * 2 + 1] = codePoint.toByte()
    }
    return out
}

private val lock = Any()

/**
 * 判断当前点击是否需要防抖，防抖时间内返回 true。
 */
fun isDebounced(): Boolean = synchronized(lock) {
    val currentTime = SystemClock.elapsedRealtime()
    // A rejected call leaves the timestamp unchanged, so the 3000 ms window runs from the last
    // accepted action and repeated taps do not extend it.
    if (currentTime - lastActionTime < 3000) {
        true
    } else {
        lastActionTime = currentTime
        false
    }
}

// Writes a long value as hexadecimal chars into the byte array
fun Long.writeLongAsChars(bytes: ByteArray, end: Int, lenBytes: Int) {
    var v = this
    // Bytes are filled backwards from end + 2 * lenBytes, so the lowest byte of the value lands in
    // the last two slots and the output reads most significant first.
    var pos = end + lenBytes * Char.SIZE_BYTES
    repeat(lenBytes) {
        // Each looked-up entry packs two hex chars; the high byte of the entry is written before
        // the low byte.
        val pair = HexCodec.lowerHexPairs[(v and 0xFF).toInt()]
        bytes[--pos] = pair.toByte()
        bytes[--pos] = (pair shr 8).toByte()
        v = v shr Byte.SIZE_BITS
    }
}

/**
 * Closes this [AutoCloseable]; when [cause] is not null, an exception thrown by
 * [AutoCloseable.close] is added to [cause] as suppressed instead of being thrown.
 */
fun AutoCloseable?.closeWithSuppressed(cause: Throwable?) {
    if (this == null) return
    // With no cause to attach to, an exception from close propagates to the caller.
    if (cause == null) {
        close()
        return
    }
    try {
        close()
    } catch (closeError: Throwable) {
        cause.addSuppressed(closeError)
    }
}

/**
 * Returns true if [value] is not empty and equals the normalized (trim+lowercase)
 * SHA-256 hash of [maybeHashHex].
 */
fun isSameNormalized(value: String?, maybeHashHex: String?): Boolean {
    if (value.isNullOrEmpty()) return false
    // A null or blank maybeHashHex hashes to null and so never equals the non-empty value.
    return value == normalizeAndHash(maybeHashHex)
}

fun areEqual(one: Any?, other: Any?): Boolean =
    if (one == null) other == null else one == other

fun getEarliestImageDate(imageFiles: List<File>?, dateSources: Map<File, ImageDateSource>): Date? {
    if (imageFiles.isNullOrEmpty()) return null

    // Matches the EXIF date layout; non-lenient parsing rejects out-of-range fields instead of
    // rolling them over. A new instance per call keeps the non-thread-safe formatter local.
    val dateFormat = SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).apply {
        isLenient = false
    }
    var earliestDate: Date? = null
    val now = System.currentTimeMillis()

    for (file in imageFiles) {
        val date = try {
            if (!file.exists() || !file.isFile || !file.canRead()) {
                null
            } else {
                val imageDate = dateSources[file]
                // Fallback order is EXIF from the file itself, then the media store date, then
                // creation time and last-modified time of originalFile; each candidate must pass
                // filterDateUpTo or the next source is tried.
                readExifDate(file, dateFormat)
                    .filterDateUpTo(now)
                    ?: imageDate?.mediaStoreCreationDate.filterDateUpTo(now)
                    ?: imageDate?.originalFile.readFileCreationTime()
                        .filterDateUpTo(now)
                    ?: imageDate?.originalFile.readFileModifiedTime().filterDateUpTo(now)
            }
        } catch (e: Exception) {
            // A failure on one file is logged and only drops that file; the loop continues with
            // the others.
            Log.e(
                "LPImageUtils",
                buildString {
                    append(Thread.currentThread().name)
                    append(':')
                    append("read image date failed:" + file.absolutePath)
                    append(" localizedMessage:")
                    append(e.localizedMessage)
                }
            )
            null
        }
        // Strict before keeps the first of two equal dates.
        if (date != null && (earliestDate == null || date.before(earliestDate))) {
            earliestDate = date
        }
    }
    return earliestDate
}

fun readExifDate(file: File, dateFormat: SimpleDateFormat): Date? {
    return try {
        val exif = ExifInterface(file.absolutePath)
        // The original-capture tag is tried first, then the general tag, then the digitized tag;
        // no tag means no date.
        val dateStr = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL)
            ?: exif.getAttribute(ExifInterface.TAG_DATETIME)
            ?: exif.getAttribute(ExifInterface.TAG_DATETIME_DIGITIZED)
            ?: return null

        val position = ParsePosition(0)
        val parsed = dateFormat.parse(dateStr, position) ?: return null
        // Requiring the parse to consume the whole string rejects values with trailing characters
        // after the seconds field, which plain parse would accept.
        if (position.errorIndex >= 0 || position.index != dateStr.length) {
            return null
        }
        parsed
    } catch (e: Exception) {
        Log.e(
            "LPImageUtils",
            buildString {
                append(Thread.currentThread().name)
                append(':')
                append("read EXIF date failed:" + file.absolutePath)
                append(" localizedMessage:")
                append(e.localizedMessage)
            }
        )
        null
    }
}

fun File?.readFileCreationTime(): Date? {
    return try {
        if (this == null || !this.exists() || !this.isFile || !this.canRead()) null
        else {
            // Read through java.nio attributes because File has no creation-time accessor.
            val attrs = Files.readAttributes(this.toPath(), BasicFileAttributes::class.java)
            Date(attrs.creationTime().toMillis())
        }
    } catch (e: Exception) {
        Log.e(
            "LPImageUtils",
            buildString {
                append(Thread.currentThread().name)
                append(':')
                append("read file creation time failed:" + (this@readFileCreationTime?.absolutePath ?: ""))
                append(" localizedMessage:")
                append(e.localizedMessage)
            }
        )
        null
    }
}

fun File?.readFileModifiedTime(): Date? {
    return try {
        if (this == null || !this.exists() || !this.isFile || !this.canRead()) null
        else Date(this.lastModified())
    } catch (e: Exception) {
        Log.e(
            "LPImageUtils",
            buildString {
                append(Thread.currentThread().name)
                append(':')
                append("read file last modified time failed:" + (this@readFileModifiedTime?.absolutePath ?: ""))
                append(" localizedMessage:")
                append(e.localizedMessage)
            }
        )
        null
    }
}

val Any.truncatedClassName: String
    get() {
        val simpleName = this::class.java.simpleName
        // Uses the Java simple name as is, so anonymous classes yield an empty string, unlike
        // getTruncatedClassName.
        return if (simpleName.length <= 23) simpleName else simpleName.take(23)
    }

// Maps the key action to 2 for down, 1 for up and 0 otherwise
fun KeyEvent.mapKeyAction(): Int {
    return when (action) {
        KeyEvent.ACTION_DOWN -> 2
        KeyEvent.ACTION_UP -> 1
        else -> 0
    }
}

// Trims and lowercases the value, then hashes it with SHA-256; null when nothing is left
fun normalizeAndHash(value: String?): String? {
    // Whitespace-only input trims to empty and returns null before hashing.
    val normalized = value
        ?.trim()
        ?.ifEmpty { null }
        ?.lowercase()
        ?.ifEmpty { null }
        ?: return null
    return sha256Hex(normalized)
}

// Hash combiners with multiplier 37
fun combineHash(seed: Int, value: Int): Int = seed * 37 + value
/**
 * With a null value 0 is combined, e.g. combineHash(1, 2) gives 1 * 37 + 2 = 39.
 */
fun combineHashWithValue(seed: Int, value: Any?): Int = combineHash(seed, value?.hashCode() ?: 0)

fun sha256Hex(input: String): String {
    val digest = MessageDigest.getInstance("SHA-256")
    val bytes = digest.digest(input.toByteArray(Charsets.UTF_8))
    // %02x formats each byte as unsigned, giving 64 lowercase hex chars for the 32-byte digest.
    return bytes.joinToString(separator = "") { b -> "%02x".format(b) }
}

/**
 * Writes 8 bytes at end..end+7 with the lowest byte first; value 0x0102 puts 0x02 at end, 0x01 at
 * end + 1 and zeros after.
 */
fun writeLongLittleEndian(end: Int, value: Long, arr: ByteArray) {
    arr[end] = (value and 0xFF).toByte()
    arr[end + 1] = ((value shr 8) and 0xFF).toByte()
    arr[end + 2] = ((value shr 16) and 0xFF).toByte()
    arr[end + 3] = ((value shr 24) and 0xFF).toByte()
    arr[end + 4] = ((value shr 32) and 0xFF).toByte()
    arr[end + 5] = ((value shr 40) and 0xFF).toByte()
    arr[end + 6] = ((value shr 48) and 0xFF).toByte()
    arr[end + 7] = ((value shr 56) and 0xFF).toByte()
}

fun Date?.filterDateUpTo(now: Long): Date? {
    if (this == null) return null
    val timeMillis = this.time
    // Rejects the epoch itself, negative times and any time after now; with now = 1000, a time of
    // 0 gives null and 1000 is kept.
    if (timeMillis !in 1..now) return null
    return this
}

fun getColorPresets(): ArrayList<TextColorData> {
    return arrayListOf(
        TextColorData("#333333"),
        TextColorData("#ffffff"),
        TextColorData("#FA5151"),
        TextColorData("#FCDBDB"),
        TextColorData("#FF8F1F"),
        TextColorData("#FFE5CC"),
        TextColorData("#00B578"),
        TextColorData("#DFF6ED"),
        TextColorData("#3662EC"),
        TextColorData("#CDE1FD"),
        TextColorData("#8A38F5"),
        TextColorData("#E7D4FF"),
        TextColorData("#EB2F96"),
        TextColorData("#FFD7ED"),
        TextColorData(ColorPalette.placeholderColor),
        TextColorData("#BEBEBE")
    )
}

fun createRippleDrawable(backgroundColor: Int, density: Float, color: Int): RippleDrawable {
    // Alpha 35 of 255 keeps the ripple faint over the background.
    val rippleColor = ColorStateList.valueOf(androidx.core.graphics.ColorUtils.setAlphaComponent(color, 35))

    val contentDrawable = Helpers.createGradientDrawable(backgroundColor)
    // The radius is 11 dp truncated to whole pixels, e.g. density 2.75 gives 30.25 and then 30.
    val radius = (11 * density).toInt().toFloat()
    contentDrawable.cornerRadius = radius

    // Only the mask's shape matters, so white gives an opaque mask that clips the ripple to the
    // same rounded corners.
    val maskDrawable = GradientDrawable().apply {
        setColor(Color.WHITE)
        this.cornerRadius = radius
    }

    return RippleDrawable(rippleColor, contentDrawable, maskDrawable)
}

fun View.setDebouncedClickListener(
    debounceEnabled: Boolean = true,
    debouncer: e_2 = e_2(3),
    clickListener: (() -> Unit)?
) {
    setOnClickListener(DebouncedClickListener(this, debounceEnabled, debouncer, clickListener))
}

fun resolveServerFailureReason(
    httpStatus: Int,
    errorCode: String?,
    errorNumber: Int?
): GarroFenServerFailureReason? {
    // Explicit code or number matches are checked first, so they win over the generic HTTP status
    // ranges below; a null errorCode never matches.
    if (errorCode.equals("PLANNED_MAINTENANCE", ignoreCase = true) || errorNumber == 50301) {
        return GarroFenServerFailureReason.MAINTENANCE
    }
    if (errorCode.equals("UNAVAILABLE", ignoreCase = true) || errorNumber == 50302) {
        return GarroFenServerFailureReason.TEMPORARILY_UNAVAILABLE
    }
    if (httpStatus == 429 || errorNumber == 429) {
        return GarroFenServerFailureReason.RATE_LIMITED
    }
    // 408 and any 5xx status or number not matched above map to temporarily unavailable; every
    // other combination yields null.
    if (httpStatus == 408 || errorNumber == 408 || httpStatus in 500..599 ||
        (errorNumber != null && errorNumber in 500..599)
    ) {
        return GarroFenServerFailureReason.TEMPORARILY_UNAVAILABLE
    }
    return null
}

fun findMatchingPosition(limit: Int): Int {
    // Returns limit + 1 when limit is 0..5, and 1 for any other limit, including negatives.
    val positions = intArrayOf(1, 2, 3, 4, 5, 6)
    for (position in positions) {
        if (position - 1 == limit) {
            return position
        }
    }
    return 1
}

/** The helpers callers reach as ImageUtils.x (Kotlin and Java). */
object ImageUtils {
    /** The simple class name of [owner] for a log tag, cut to the 23 characters a tag may have. */
    @JvmStatic
    fun getTruncatedClassName(owner: Any?): String {
        // A null owner or an empty simple name, as anonymous classes have, both give "null".
        val name = owner?.javaClass?.simpleName?.takeIf { it.isNotEmpty() } ?: "null"
        return if (name.length <= 23) name else name.substring(0, 23)
    }

    /** Runs [action] on a click, ignoring further clicks on [view] within [intervalMs]. */
    @JvmStatic
    @JvmOverloads
    fun setOnSingleClick(view: View, intervalMs: Long = 500L, action: () -> Any?) {
        // Captured by this listener only, so each call starts its own window; a click within
        // intervalMs of the last accepted click is dropped and does not move the window.
        var lastClick = 0L
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            if (now - lastClick >= intervalMs) {
                lastClick = now
                action()
            }
        }
    }

    /**
     * These wrappers delegate to the top-level functions so Java callers can reach them on
     * ImageUtils.
     */
    @JvmStatic
    fun combineHash(seed: Int, value: Int): Int = app.imageutils.combineHash(seed, value)

    @JvmStatic
    fun combineHashWithValue(seed: Int, value: Any?): Int = app.imageutils.combineHashWithValue(seed, value)

    @JvmStatic
    fun sha256Hex(input: String): String = app.imageutils.sha256Hex(input)
}
