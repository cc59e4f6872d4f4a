/*
 * Gathers stateless helpers: lenient JSON parsing, live-photo id checks on JPEG and MP4 bytes, an
 * emoji MetadataList lookup in a mapped font buffer, style-node merging, TeltaDorSession creation,
 * surrounding-text extras for editors, statistic logging through an SdkContext, range coercion,
 * duration formatting, notebook archive parsing and merging, and two 12-word multiplication
 * routines built on Nat192. The object holds no fields; stashStatistic and commitStatistic share
 * its monitor. parseNotebookArchive validates each record through rangeUntil and getLongStrict,
 * and mergeArchives takes the archives it produces. hasMatchingLivePhotoId reuses
 * extractLivePhotoId, and createMediaItem falls back to newNotebook.
 */
package app.util6

import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.inputmethod.EditorInfo
import sdk.StashTask
import app.teltador.TeltaDorSession
import app.notebook.NotebookArchive
import app.notebook.NotebookRecord
import app.notebook.NotebookSyncedProperties
import app.notebook.ui.NotebookStyle
import app.timestamp.FormatTimestampItem
import app.timestamp.RelativeTimestampItem
import app.timestamp.TodayAMPMTimestampItem
import app.timestamp.WeekAndTimeTimestampItem
import app.util.Helpers
import app.diary.importer.NotebookImportUtils
import async.AsyncExecutor
import box.MotionPhotoMuxer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.Strictness
import com.lp.diary.time.lock.feature.picker.TeltaDorRetry
import com.google.gson.internal.Streams
import comparators.OrderComparator
import config.SdkConfig
import dev.obtafen.core.NotebookVideoAspectRatio
import androidx.emoji2.text.flatbuffer.MetadataList
import geometry.Bounds
import geometry.PackedPoint
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.MappedByteBuffer
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.util.Locale
import java.util.UUID
import com.google.gson.stream.JsonReader
import kotlin.math.max
import layout.PreferenceFactory
import notebook.NotebookVideoOptions
import notebook.NotebookVideoPreferences
import org.json.JSONObject
import sdk.SdkContext
import selectors.FieldSelector
import org.bouncycastle.math.raw.Nat
import org.bouncycastle.math.raw.Nat192
import sdk.StatisticsStore
import style.StyleNode
import okhttp3.internal.concurrent.Task
import okhttp3.internal.concurrent.TaskQueue
import okhttp3.internal.concurrent.TaskRunner

object ArchiveUtils {
    /**
     * Parses one JSON value and turns StackOverflowError or OutOfMemoryError from deep or huge
     * input into JsonParseException, so callers catch a single type; other exceptions from
     * Streams.parse propagate unchanged.
     */
    fun parseLenient(reader: JsonReader): JsonElement {
        val previous = reader.strictness
        // Only LEGACY_STRICT is relaxed to LENIENT; a reader already set to STRICT or LENIENT is
        // left as it is.
        if (previous == Strictness.LEGACY_STRICT) {
            reader.strictness = Strictness.LENIENT
        }
        return try {
            Streams.parse(reader)
        } catch (e: StackOverflowError) {
            throw JsonParseException("Failed parsing JSON source: $reader to Json", e)
        } catch (e: OutOfMemoryError) {
            throw JsonParseException("Failed parsing JSON source: $reader to Json", e)
        } finally {
            // Runs on success and on failure, so the caller's reader always gets its original
            // strictness back.
            reader.strictness = previous
        }
    }

    /**
     * Returns null when the bytes are not a JPEG, when either marker string is missing, or when no
     * quoted id follows the live-photo key.
     */
    fun extractLivePhotoId(bytes: ByteArray): String? {
        if (!MotionPhotoMuxer.isJpeg(bytes)) return null
        val eoi = MotionPhotoMuxer.findEndOfImage(bytes)
        // Only the tail after end-of-image is decoded, capped at the last 1,048,576 bytes. For a
        // 3,000,000-byte file with end-of-image at 100,000, start is 1,951,424; for a 500,000-byte
        // file, start is the end-of-image offset.
        val start = max(eoi, bytes.size - 1048576)
        val xmp = String(bytes, start, bytes.size - start, Charsets.UTF_8)
        // Both markers must be present, and the check is case-sensitive, before the regex runs.
        if (!xmp.contains("vivo{", false) || !xmp.contains("cameralbum!", false)) return null
        // Captures 1 to 128 non-quote characters as the value; only the first match in the decoded
        // tail is used.
        val match = Regex("\"com\\.android\\.camera\\.livephoto\"\\s*:\\s*\"([^\"]{1,128})\"").find(xmp)
        return match?.groupValues?.get(1)
    }

    // Looks up the "meta" table, then its "Emji"/"emji" entry.
    fun readMp4Metadata(buffer: MappedByteBuffer): MetadataList {
        // duplicate() gives a separate position, so the caller's buffer is not moved. The explicit
        // big-endian order matches the header fields read next.
        val view = buffer.duplicate()
        view.order(ByteOrder.BIG_ENDIAN)
        // Skips 4 bytes at the current position and reads the table count as an unsigned 16-bit
        // value.
        view.position(view.position() + 4)
        val count = view.getShort().toInt() and 0xffff
        // More than 100 table records are treated as malformed input.
        if (count > 100) {
            throw IOException("Cannot read metadata.")
        }
        view.position(view.position() + 6)
        var offset = -1L
        // Each record is 16 bytes: a 4-byte tag, 4 skipped bytes, an unsigned 32-bit offset and 4
        // more skipped bytes. The scan stops at the first tag equal to the constant.
        for (i in 0..<count) {
            val infoId = view.getInt()
            view.position(view.position() + 4)
            // Masking keeps offsets above Int.MAX_VALUE positive as a Long instead of negative.
            val tableOffset = view.getInt().toLong() and 0xffffffff
            view.position(view.position() + 4)
            if (1835365473 == infoId) {
                offset = tableOffset
                break
            }
        }
        // If no tag matched, offset stays -1 and the method falls through to the final throw.
        if (offset != -1L) {
            // position + (offset - position) equals offset, so this jumps to the table's absolute
            // start. The Int conversion limits reachable offsets to the Int range.
            view.position(
                (view.position() + (offset - view.position()).toInt())
            )
            // Skips 12 bytes of the table's own header, then reads the unsigned entry count.
            view.position(view.position() + 12)
            val resultCount = view.getInt().toLong() and 0xffffffff
            // Each entry is three ints: an id, an unsigned offset relative to the table start, and
            // an ignored value. Either of the two ids is accepted.
            for (i in 0..<resultCount) {
                val resultId = view.getInt()
                val info = view.getInt().toLong() and 0xffffffff
                view.getInt()
                if (1164798569 == resultId || 1701669481 == resultId) {
                    // Entry offsets are relative to the table, so the table's absolute offset is
                    // added.
                    view.position((info + offset).toInt())
                    val result = MetadataList()
                    // The embedded data is little-endian. The absolute getInt below reads the root
                    // offset without moving the position.
                    view.order(ByteOrder.LITTLE_ENDIAN)
                    val mdatOffset = view.getInt(view.position())
                    val mdatStart = view.position() + mdatOffset
                    // __init sets the buffer, the position and the vtable found below.
                    result.__init(mdatStart, view)
                    val infeLocation = mdatStart - view.getInt(mdatStart)
                    return result
                }
            }
        }
        // Reached when the table or the matching entry is absent.
        throw IOException("Cannot read metadata.")
    }

    /**
     * Several cases are handled. With myself null, a null array gives null, one id returns the
     * map's own instance (null if the id is absent), and several ids merge into a new StyleNode in
     * array order. With myself non-null, every listed node is merged into myself in place and
     * myself is returned.
     */
    fun collectEntries(myself: StyleNode?, others: Array<String?>?, all: MutableMap<String?, StyleNode?>): StyleNode? {
        if (myself == null) {
            if (others == null) {
                return null
            } else if (others.size == 1) {
                return all.get(others[0])
            } else if (others.size > 1) {
                val tags = StyleNode()
                for (id in others) {
                    tags.mergeFrom(all.get(id))
                }
                return tags
            }
        } else if (others != null && others.size == 1) {
            myself.mergeFrom(all.get(others[0]))
            return myself
        } else if (others != null && others.size > 1) {
            for (id in others) {
                myself.mergeFrom(all.get(id))
            }
        }
        // Also reached for an empty array, which returns myself unchanged, or null when myself is
        // null.
        return myself
    }

    /**
     * Uses the picker id only when it matches TeltaDorSession.ID_PATTERN; otherwise newNotebook
     * supplies a random id. The media count is raised to at least 1, so 0 or -2 becomes 1.
     */
    internal fun createMediaItem(
        mediaCount: Int,
        photoPickerId: String?,
        requestId: String
    ): TeltaDorSession {
        if (photoPickerId != null && TeltaDorSession.ID_PATTERN.matches(photoPickerId)) {
            val session: TeltaDorSession = TeltaDorSession(
                photoPickerId, System.currentTimeMillis(),
                if (mediaCount < 1) 1 else mediaCount, requestId
            )
            session.historyIncomplete = true
            // Only batches of more than one item get the picker retry kind, STARTED retry state
            // and shouldUpload. For example, mediaCount 3 sets all three, while mediaCount 1 sets
            // only historyIncomplete.
            if (mediaCount > 1) {
                session.retryKinds.add("user_photo_picker")
                session.retry = TeltaDorRetry.STARTED
                session.shouldUpload = true
            }
            return session
        }
        return newNotebook(requestId)
    }

    /**
     * Stores text and selection under the EditorInfoCompat extra keys, creating the extras bundle
     * first when it is missing. Selection offsets are stored as given, without checks against the
     * text length.
     */
    fun setSurroundingText(info: EditorInfo, content: CharSequence?, selectionStart: Int, selectionEnd: Int) {
        if (info.extras == null) {
            info.extras = Bundle()
        }
        // Non-null content is wrapped in a new SpannableStringBuilder; null content is stored as a
        // null entry.
        val surroundingText: SpannableStringBuilder? = if (content != null) SpannableStringBuilder(content) else null
        info.extras.putCharSequence("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SURROUNDING_TEXT", surroundingText)
        info.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_HEAD", selectionStart)
        info.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_END", selectionEnd)
    }

    // Squares a 12-word number into 24 words: the two 6-word halves are squared separately,
    // the upper half inline, and the cross term comes from the square of their difference.
    fun squareField(x: IntArray, zz: IntArray) {
        // Nat192.square writes the 12-word square of the low six words into zz[0..11].
        Nat192.square(x, zz)
        val x0 = x[6].toLong() and 0xffffffffL
        var carry = 0
        var j = 12
        // Writes the squares of words 11 down to 7 into zz[14..23], each shifted right one bit
        // with the bit dropped from the higher square carried in. The later left shift then
        // restores these exactly while doubling the cross products. Pairs go to zz[23..22], then
        // 21..20, down to 15..14.
        for (i in 5 downTo 1) {
            val xi = x[i + 6].toLong() and 0xffffffffL
            val p = xi * xi
            zz[j + 11] = (p ushr 33).toInt() or (carry shl 31)
            zz[j + 10] = (p ushr 1).toInt()
            carry = p.toInt()
            j -= 2
        }
        // The square of word 6 is the lowest column, so its low word is stored unshifted. Its
        // higher bits enter column 13 through p0 ushr 33, and bit 32 is put back at the bottom of
        // zz[13].
        val p0 = x0 * x0
        zz[12] = p0.toInt()
        val x1 = x[7].toLong() and 0xffffffffL
        val zz2 = zz[14].toLong() and 0xffffffffL
        // Column 13 adds the single cross product x1·x0 to the halved diagonal. The shift into
        // zz[13] doubles the cross product.
        val zz1 = x1 * x0 + (((carry shl 31).toLong() and 0xffffffffL) or (p0 ushr 33))
        val w1 = zz1.toInt()
        zz[13] = (w1 shl 1) or ((p0 ushr 32).toInt() and 1)
        val x2 = x[8].toLong() and 0xffffffffL
        val zz3 = zz[15].toLong() and 0xffffffffL
        val zz4 = zz[16].toLong() and 0xffffffffL
        val zz2b = x2 * x0 + (zz2 + (zz1 ushr 32))
        val w2 = zz2b.toInt()
        zz[14] = (w2 shl 1) or (w1 ushr 31)
        val zz3b = PreferenceFactory.mulAdd(x2, x1, zz2b ushr 32, zz3)
        val zz4b = zz4 + (zz3b ushr 32)
        val x3 = x[9].toLong() and 0xffffffffL
        val zz5 = (zz[17].toLong() and 0xffffffffL) + (zz4b ushr 32)
        val zz6 = (zz[18].toLong() and 0xffffffffL) + (zz5 ushr 32)
        val zz3c = x3 * x0 + (zz3b and 0xffffffffL)
        val w3 = zz3c.toInt()
        zz[15] = (w3 shl 1) or (w2 ushr 31)
        val zz4c = PreferenceFactory.mulAdd(x3, x1, zz3c ushr 32, zz4b and 0xffffffffL)
        val zz5b = PreferenceFactory.mulAdd(x3, x2, zz4c ushr 32, zz5 and 0xffffffffL)
        val zz6b = zz6 + (zz5b ushr 32)
        val x4 = x[10].toLong() and 0xffffffffL
        val zz7 = (zz[19].toLong() and 0xffffffffL) + (zz6b ushr 32)
        val zz8 = (zz[20].toLong() and 0xffffffffL) + (zz7 ushr 32)
        val zz4d = x4 * x0 + (zz4c and 0xffffffffL)
        val w4 = zz4d.toInt()
        zz[16] = (w3 ushr 31) or (w4 shl 1)
        val zz5c = PreferenceFactory.mulAdd(x4, x1, zz4d ushr 32, zz5b and 0xffffffffL)
        val zz6c = PreferenceFactory.mulAdd(x4, x2, zz5c ushr 32, zz6b and 0xffffffffL)
        val zz7b = PreferenceFactory.mulAdd(x4, x3, zz6c ushr 32, zz7 and 0xffffffffL)
        val zz8b = zz8 + (zz7b ushr 32)
        val x5 = x[11].toLong() and 0xffffffffL
        val zz9 = (zz[21].toLong() and 0xffffffffL) + (zz8b ushr 32)
        val zz10 = (zz[22].toLong() and 0xffffffffL) + (zz9 ushr 32)
        val zz5d = x0 * x5 + (zz5c and 0xffffffffL)
        val w5 = zz5d.toInt()
        zz[17] = (w4 ushr 31) or (w5 shl 1)
        val zz6d = PreferenceFactory.mulAdd(x5, x1, zz5d ushr 32, zz6c and 0xffffffffL)
        val zz7c = PreferenceFactory.mulAdd(x5, x2, zz6d ushr 32, zz7b and 0xffffffffL)
        val zz8c = PreferenceFactory.mulAdd(x5, x3, zz7c ushr 32, zz8b and 0xffffffffL)
        val zz9b = PreferenceFactory.mulAdd(x5, x4, zz8c ushr 32, zz9 and 0xffffffffL)
        val zz10b = zz10 + (zz9b ushr 32)
        val w6 = zz6d.toInt()
        zz[18] = (w6 shl 1) or (w5 ushr 31)
        val w7 = zz7c.toInt()
        zz[19] = (w6 ushr 31) or (w7 shl 1)
        val w8 = zz8c.toInt()
        zz[20] = (w7 ushr 31) or (w8 shl 1)
        val w9 = zz9b.toInt()
        zz[21] = (w8 ushr 31) or (w9 shl 1)
        val w10 = zz10b.toInt()
        zz[22] = (w9 ushr 31) or (w10 shl 1)
        // The top word takes the final carry into the halved square of word 11 and doubles it with
        // the bit shifted out of w10.
        zz[23] = (w10 ushr 31) or ((zz[23] + (zz10b ushr 32).toInt()) shl 1)
        // With B = 2^192, low square L in zz[0..11] and high square H in zz[12..23], these
        // additions form L + (L + H)·B + H·B². The steps below subtract (x_hi − x_lo)²·B to leave
        // the true square.
        val c18 = Nat192.addToEachOther(zz, 6, zz, 12)
        val carry18 = c18 + Nat192.addTo(zz, 18, zz, 12, Nat192.addTo(zz, 0, zz, 6, 0) + c18)
        val dx = IntArray(6)
        // Only the absolute difference is kept, since its square is the same whichever half is
        // larger.
        Nat192.diff(x, 6, x, 0, dx, 0)
        val tt = IntArray(12)
        Nat192.square(dx, tt)
        // subFrom returns the borrow as a non-positive value. Together with carry18 it is
        // propagated from word 18 to the end of the 24-word result.
        Nat.addWordAt(24, Nat.subFrom(12, tt, 0, zz, 6) + carry18, zz, 18)
    }

    /**
     * Builds a progression over the range's bounds with the given step size. A zero or negative
     * step throws. For 1..10 with step 3 the progression is 1, 4, 7, 10.
     */
    fun step(step: Int, range: IntRange): IntProgression {
        val positive = if (step > 0) 1 else 0
        if (positive == 0) {
            throw IllegalArgumentException("Step must be positive, was: $step.")
        } else {
            // An IntRange always has step 1, so this keeps the caller's step as given.
            // IntProgression.fromClosedRange may lower the last element, for example 1..10 step 4
            // ends at 9.
            val signedStep: Int = if (range.step > 0) step else -step
            return IntProgression.fromClosedRange(
                range.first, range.last, signedStep
            )
        }
    }

    fun rangeUntil(start: Int, endExclusive: Int): IntRange {
        // endExclusive − 1 would overflow from Int.MIN_VALUE to Int.MAX_VALUE, so that case
        // returns EMPTY. rangeUntil(0, 3) gives 0..2, and start ≥ end gives an empty range
        // naturally.
        return if (endExclusive <= Int.MIN_VALUE) {
            IntRange.EMPTY
        } else {
            IntRange(start, endExclusive - 1)
        }
    }

    /**
     * Synchronized on the ArchiveUtils object, the same monitor that commitStatistic uses. It
     * returns without logging when either context is null.
     */
    @Synchronized
    fun stashStatistic(
        sdkContext: SdkContext?,
        context: Context?,
        key: String?,
        code: String?
    ) {
        if (context == null || sdkContext == null) {
            return
        }

        com.google.android.gms.internal.auth.h_2.h("mspl", "StatisticManager stash start")
        // When async is enabled, the work is handed to AsyncExecutor as a StashTask. Otherwise it
        // is saved on the calling thread.
        if (SdkConfig.getInstance().isAsyncEnabled()) {
            AsyncExecutor.execute(
                StashTask(
                    context,
                    sdkContext,
                    key,
                    code,
                    3
                )
            )
        } else {
            try {
                // Any Throwable from parsing or saving is caught here, so a failed save never
                // reaches the caller.
                StatisticsStore.saveStatistic(context, sdkContext.statistics.parseOrderQuery(key), code)
            } catch (th: Throwable) {
                com.google.android.gms.internal.auth.h_2.i(th)
            }
        }
        com.google.android.gms.internal.auth.h_2.h("mspl", "StatisticManager stash finish")
    }

    /**
     * Each record method below is a no-op for a null SdkContext; this one logs code under the
     * fixed key "biz".
     */
    fun recordBiz(sdkContext: SdkContext?, code: String?) {
        if (sdkContext == null) {
            return
        }
        sdkContext.statistics.logEvent("biz", code)
    }

    fun recordEvent(sdkContext: SdkContext?, key: String?, code: String?, detail: String?) {
        if (sdkContext == null) {
            return
        }
        // Code and detail are joined with "|". A null on either side becomes the text "null"
        // through Kotlin string concatenation.
        sdkContext.statistics.logEvent(key, code + "|" + detail)
    }

    fun recordException(sdkContext: SdkContext?, key: String?, code: String?, e: Throwable?) {
        if (sdkContext == null) {
            return
        }
        // A null throwable is logged as the literal "null" instead of a description.
        sdkContext.statistics.logError(key, code, (if (e != null) NotebookStyle.describeThrowable(e) else "null"))
    }

    fun recordBizException(sdkContext: SdkContext?, code: String?, e: Throwable?, prefix: String?) {
        if (sdkContext == null) {
            return
        }
        // The message passed on is built from prefix, ": " and the throwable description, or
        // "null" when there is no throwable.
        sdkContext.statistics.logError("biz", code, Helpers.concatThree(prefix, ": ", (if (e != null) NotebookStyle.describeThrowable(e) else "null")))
    }

    fun logTask(task: Task, queue: TaskQueue, message: String) {
        // The message is left-aligned in a 22-character column so task names line up. The record
        // is logged at FINE, so it appears only when the runner's logger allows that level.
        TaskRunner.logger.fine(queue.toString() + " " + String.format("%-22s", message) + ": " + task.name)
    }

    @Synchronized
    fun commitStatistic(sdkContext: SdkContext?, context: Context?, key: String?, code: String?) {
        if (context != null && sdkContext != null) {
            StatisticsStore.writeStatistic(context, sdkContext.statistics, key, code)
            return
        }
    }

    fun recordError(sdkContext: SdkContext?, key: String?, code: String?, detail: String?) {
        if (sdkContext == null) {
            return
        }
        sdkContext.statistics.logError(key, code, detail)
    }

    fun toByteExact(l: Long): Byte {
        // Accepts only 0..255, since any negative value or any value of 256 or more has bits above
        // the low 8. 200 passes and becomes the byte -56; -1 fails the check.
        com.google.common.base.Preconditions.checkArgument((l shr 8) == 0L, "out of range: %s", l)
        return l.toByte()
    }

    fun coerceInRange(value: Int, range: IntRange): Int {
        if ((range as Any) is ClosedFloatingPointRange<*>) {
            @Suppress("UNCHECKED_CAST")
            val floatingRange = (range as Any) as ClosedFloatingPointRange<Int>
            if (floatingRange.isEmpty()) {
                throw IllegalArgumentException("Cannot coerce value to an empty range: $floatingRange.")
            }
            var result = value
            if (floatingRange.lessThanOrEquals(result, floatingRange.start) &&
                !floatingRange.lessThanOrEquals(floatingRange.start, result)
            ) {
                result = floatingRange.start
            } else if (floatingRange.lessThanOrEquals(floatingRange.endInclusive, result) &&
                !floatingRange.lessThanOrEquals(result, floatingRange.endInclusive)
            ) {
                result = floatingRange.endInclusive
            }
            return result
        }
        // An empty range throws. Otherwise the value is clamped, so 15 in 0..10 gives 10 and -3
        // gives 0.
        if (range.isEmpty()) {
            throw IllegalArgumentException("Cannot coerce value to an empty range: $range.")
        }
        return when {
            value < range.first -> range.first
            value > range.last -> range.last
            else -> value
        }
    }

    /** [value] limited to min..max; same as [coerceInInt]. */
    @JvmStatic
    fun constrain(value: Int, min: Int, max: Int): Int = coerceInInt(value, min, max)

    /** Logs an error of the payment SDK call; same as [recordError]. */
    @JvmStatic
    fun logEvent(sdkContext: SdkContext?, key: String?, code: String?, detail: String?) =
        recordError(sdkContext, key, code, detail)

    @JvmStatic
    fun coerceInFloat(value: Float, min: Float, max: Float): Float {
        // Throws when min > max; min == max always returns min. A NaN value fails both comparisons
        // and comes back as NaN.
        if (min > max) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $max is less than minimum $min.")
        return when {
            value < min -> min
            value > max -> max
            else -> value
        }
    }

    @JvmStatic
    fun coerceInInt(value: Int, min: Int, max: Int): Int {
        // Same clamping rule for Int: coerceInInt(12, 0, 10) is 10 and coerceInInt(5, 0, 10) is 5.
        if (min > max) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $max is less than minimum $min.")
        return when {
            value < min -> min
            value > max -> max
            else -> value
        }
    }

    @JvmStatic
    fun coerceInDate(value: LocalDate, min: LocalDate?, max: LocalDate?): LocalDate {
        // The order check applies only when both bounds exist. With one bound null, only the other
        // one limits the value; with both null, the value is returned unchanged.
        if (min != null && max != null) {
            if (min > max) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $max is less than minimum $min.")
            if (value < min) return min
            if (value > max) return max
        } else {
            if (min != null && value < min) return min
            if (max != null && value > max) return max
        }
        return value
    }

    @JvmStatic
    fun coerceInLong(value: Long, min: Long, max: Long): Long {
        // Long version of the same rule; the comparisons are exact, with no conversion.
        if (min > max) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $max is less than minimum $min.")
        return when {
            value < min -> min
            value > max -> max
            else -> value
        }
    }

    @JvmStatic
    fun coerceInDouble(value: Double, min: Double, max: Double): Double {
        // Double version; as with Float, a NaN value passes through unchanged.
        if (min > max) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $max is less than minimum $min.")
        return when {
            value < min -> min
            value > max -> max
            else -> value
        }
    }

    /**
     * Edges are inclusive on all four sides. The y coordinate is unpacked only after x falls
     * within left..right. For bounds 0..10 by 0..10, the point (10, 5) is inside and (11, 5) is
     * not.
     */
    operator fun Bounds.contains(packedPoint: Long): Boolean {
        val left = this.left
        val x = PackedPoint.x(packedPoint)
        if (left <= x && x <= this.right) {
            val y = PackedPoint.y(packedPoint)
            if (this.top <= y && y <= this.bottom) {
                return true
            }
        }
        return false
    }

    internal fun newNotebook(requestId: String): TeltaDorSession {
        // Removing the hyphens from a random UUID leaves 32 hex characters. Locale.ROOT keeps the
        // uppercase result independent of the device locale.
        val id = UUID.randomUUID().toString().replace("-", "").uppercase(Locale.ROOT)
        return TeltaDorSession(id, System.currentTimeMillis(), 1, requestId)
    }

    /**
     * Rejects the whole archive with an IllegalArgumentException at the first bad record. The
     * archive's root must report format version 2.
     */
    internal fun parseNotebookArchive(json: String): NotebookArchive {
        val root = NotebookImportUtils.parseNotebookJsonObject(json)
        if (NotebookImportUtils.readFormatVersion(root) != 2L) {
            throw IllegalArgumentException("unsupported-notebook-archive-schema")
        }
        val array = root.getJSONArray("notebooks")
        val seen = mutableSetOf<String?>()
        val notebooks = rangeUntil(0, array.length()).map { index ->
            val notebook = array.getJSONObject(index)
            // uuid, name and bg must be JSON strings. A number or a JSON null fails here, and a
            // missing key makes JSONObject.get throw.
            for (name in arrayOf("uuid", "name", "bg")) {
                if (notebook.get(name) !is String) {
                    throw IllegalArgumentException("invalid-notebook-field")
                }
            }
            val uuid = notebook.getString("uuid")
            val lastUpdateTime = notebook.getLongStrict("lastUpdateTime")
            val sortNum = notebook.getLongStrict("sortNum")
            val status = notebook.getLongStrict("status")
            // Rejects a blank uuid, a lastUpdateTime outside [0, 253402300799999), a sortNum
            // outside the Int range, and a status other than 1 or 3. The sortNum bound makes the
            // later toInt exact.
            if (uuid.isBlank() ||
                lastUpdateTime !in 0L..<253402300799999L ||
                sortNum !in -2147483648L..<2147483648L ||
                status !in setOf(1L, 3L)
            ) {
                throw IllegalArgumentException("invalid-notebook-record")
            }
            val name = notebook.getString("name")
            val bg = notebook.getString("bg")
            // Runs after field validation. Set.add returns false for a uuid already seen, so a
            // repeated identity in one archive is an error rather than a merge.
            if (!seen.add(uuid)) {
                throw IllegalArgumentException("duplicate-notebook-identity")
            }
            val syncedProperties = if (notebook.has("settings")) {
                val settings = notebook.getJSONObject("settings")
                // For settings version 1, cover and pageOptions must be JSON objects, or
                // getJSONObject throws. Their values are discarded because these calls only
                // validate. Other versions are stored unchecked.
                if (NotebookImportUtils.readFormatVersion(settings) == 1L) {
                    settings.getJSONObject("cover")
                    settings.getJSONObject("pageOptions")
                }
                // The settings object is stored re-serialized as a string, keyed by the notebook's
                // uuid.
                NotebookSyncedProperties(uuid, NotebookImportUtils.toJsonString(settings))
            } else null
            NotebookRecord(uuid, name, bg, sortNum.toInt(), lastUpdateTime, status.toInt(), syncedProperties)
        }
        return NotebookArchive(notebooks)
    }

    /**
     * Rounds to the nearest second, millisecond or microsecond and right-aligns the text in 6
     * characters. Negative values subtract half a unit so that rounding goes away from zero.
     */
    fun formatDuration(nanos: Long): String {
        val sb: StringBuilder
        val text: String = if (nanos <= -999500000L) {
            val seconds = (nanos - 500000000) / 1000000000
            sb = StringBuilder()
            sb.append(seconds)
            sb.append(" s ")
            sb.toString()
        } else if (nanos <= -999500L) {
            val millis = (nanos - 500000) / 1000000
            sb = StringBuilder()
            sb.append(millis)
            sb.append(" ms")
            sb.toString()
        } else if (nanos <= 0L) {
            val micros = (nanos - 500) / 1000
            sb = StringBuilder()
            sb.append(micros)
            sb.append(" \u00b5s")
            sb.toString()
        } else if (nanos < 999500L) {
            val micros = (nanos + 500) / 1000
            sb = StringBuilder()
            sb.append(micros)
            sb.append(" \u00b5s")
            sb.toString()
        } else if (nanos < 999500000L) {
            val millis = (nanos + 500000) / 1000000
            sb = StringBuilder()
            sb.append(millis)
            sb.append(" ms")
            sb.toString()
        } else {
            val seconds = (nanos + 500000000) / 1000000000
            sb = StringBuilder()
            sb.append(seconds)
            // Seconds carry a trailing space so "s " takes the same width as "ms" and "µs".
            sb.append(" s ")
            sb.toString()
        }
        return String.format("%6s", text)
    }

    fun parseVideoOptions(payload: JSONObject): NotebookVideoPreferences {
        // A missing "options" object gives every default: 1.2 s per page, 0.8 s per turn, cover
        // and media included, media sound off.
        val originalPayload = payload.optJSONObject("options") ?: JSONObject()
        val opts = NotebookVideoOptions(
            pageSeconds = originalPayload.optDouble("pageSeconds", 1.2),
            turnSeconds = originalPayload.optDouble("turnSeconds", 0.8),
            includeCover = originalPayload.optBoolean("includeCover", true),
            playMedia = originalPayload.optBoolean("playMedia", true),
            playMediaSound = originalPayload.optBoolean("playMediaSound", false),
            aspectRatio = NotebookVideoAspectRatio.entries.firstOrNull {
                // optString returns an empty string for a missing key. A missing or unknown ratio
                // therefore matches no entry and falls back to PORTRAIT.
                it.value == originalPayload.optString("aspectRatio")
            } ?: NotebookVideoAspectRatio.PORTRAIT
        )
        // preset defaults to 1, and the options pass through applyPreset before being returned.
        return NotebookVideoPreferences(
            options = opts,
            preset = payload.optInt("preset", 1)
        ).applyPreset()
    }

    fun createDateParsers(): ArrayList<Any> {
        // The default locale is read once and shared by all three formats. The combined date-time
        // format is the only one constructed with the extra true flag.
        val locale = Locale.getDefault()
        val parsers: ArrayList<Any> = ArrayList<Any>()

        parsers.add(FormatTimestampItem(SimpleDateFormat("yyyy-MM-dd", locale)))
        parsers.add(FormatTimestampItem(SimpleDateFormat("HH:mm", locale)))
        parsers.add(
            FormatTimestampItem(
                SimpleDateFormat("yyyy-MM-dd HH:mm", locale),
                true
            )
        )

        parsers.add(TodayAMPMTimestampItem())
        parsers.add(RelativeTimestampItem())
        parsers.add(WeekAndTimeTimestampItem())

        return parsers
    }

    fun JSONObject.getLongStrict(key: String): Long {
        // JSONObject.get throws for a missing key. Strings such as "5" are rejected because only
        // Number values pass.
        val value = get(key)
        if (value is Number) {
            val doubleValue = value.toDouble()
            // Accepts only finite, integral numbers: 5.0 gives 5, while 5.5, NaN and infinity
            // throw "invalid-notebook-number".
            if (!doubleValue.isInfinite() && !doubleValue.isNaN() &&
                value.toDouble() == value.toLong().toDouble()
            ) {
                return value.toLong()
            }
        }
        throw IllegalArgumentException("invalid-notebook-number")
    }

    fun String?.lenientFormat(vararg args: Any?): String {
        // A null receiver becomes the template "null".
        val template = this.toString()
        @Suppress("UNCHECKED_CAST")
        val argStrings = args as Array<Any?>

        for (i in argStrings.indices) {
            val arg = argStrings[i]
            // A null argument becomes "null". A toString that throws is replaced by the class name
            // and identity hash, and the exception is logged at WARNING instead of propagating.
            argStrings[i] = when {
                arg == null -> "null"
                else -> try {
                    arg.toString()
                } catch (e: Exception) {
                    val objectToString = arg.javaClass.name + "@" +
                            Integer.toHexString(System.identityHashCode(arg))
                    java.util.logging.Logger.getLogger("com.google.common.base.Strings")
                        .log(
                            java.util.logging.Level.WARNING,
                            "Exception during lenientFormat for $objectToString",
                            e
                        )
                    "<$objectToString threw ${e.javaClass.name}>"
                }
            }
        }

        // The initial capacity allows about 16 characters per argument on top of the template.
        val builder = StringBuilder(template.length + argStrings.size * 16)
        var templateStart = 0
        var i = 0

        // Each "%s" is filled left to right. Placeholders beyond the argument count stay literal:
        // "a %s b %s" with one argument gives "a 1 b %s".
        while (i < argStrings.size) {
            val placeholderStart = template.indexOf("%s", templateStart)
            if (placeholderStart == -1) break
            builder.append(template, templateStart, placeholderStart)
            builder.append(argStrings[i])
            templateStart = placeholderStart + 2
            i++
        }

        builder.append(template, templateStart, template.length)

        // If we run out of placeholders, append the extra args in square braces.
        if (i < argStrings.size) {
            builder.append(" [")
            builder.append(argStrings[i])
            i++
            while (i < argStrings.size) {
                builder.append(", ")
                builder.append(argStrings[i])
                i++
            }
            builder.append(']')
        }

        return builder.toString()
    }

    fun hasMatchingLivePhotoId(jpeg: ByteArray, mp4: ByteArray): Boolean {
        // Returns false straight away when the JPEG carries no id.
        val jpegId = extractLivePhotoId(jpeg) ?: return false
        var mp4Id: String? = null
        val boxes = MotionPhotoMuxer.parseBoxes(mp4, 0, mp4.size)
        // Only the first uuid box whose 16-byte extended type reads as the expected string is
        // examined; the loop breaks after it.
        for (box in boxes) {
            if (box.type != "uuid") continue
            val headerSize = box.header
            // Skips uuid boxes too short to hold 16 bytes after their header.
            if (box.length < headerSize + 16) continue
            val uuidStart = box.start + headerSize
            val emitterId = MotionPhotoMuxer.readString(mp4, uuidStart, 16)
            if (emitterId != "vivoMediaExtInfo") continue
            val xmp = MotionPhotoMuxer.readString(mp4, uuidStart + 16, box.length - headerSize - 16)
            val match = Regex("\"com\\.android\\.camera\\.livephoto\"\\s*:\\s*\"([^\"]{1,128})\"").find(xmp)
            mp4Id = match?.groupValues?.get(1)
            break
        }
        // If no matching box or id is found, mp4Id stays null and the result is false, since
        // jpegId is non-null.
        return jpegId == mp4Id
    }

    /**
     * Keeps one record per uuid across all archives, scanned in list order. A later record
     * replaces the kept one only if it compares strictly greater on the selectors taken in order;
     * ties keep the earlier record.
     */
    internal fun mergeArchives(archives: List<NotebookArchive>): NotebookArchive {
        val merged = linkedMapOf<String, NotebookRecord>()
        archives.flatMap(NotebookArchive::notebooks)
            .forEach { candidate ->
                val current = merged[candidate.uuid]
                val preferred = if (current == null || compareValuesBy(
                        candidate, current, FieldSelector(19), FieldSelector(20), FieldSelector(21),
                        FieldSelector(22), FieldSelector(23), FieldSelector(24), FieldSelector(25)
                    ) > 0
                ) candidate else current
                merged[candidate.uuid] = preferred
            }
        // The linked map preserves first-seen order before the final sort by OrderComparator(8).
        return NotebookArchive(merged.values.sortedWith(OrderComparator(8)))
    }

    // Multiplies two 12-word numbers into 24 words from products of their 6-word halves;
    // the upper halves are multiplied inline.
    fun multiplyField(lhs: IntArray, rhs: IntArray, result: IntArray) {
        // Nat192.mul writes the 12-word product of the two low halves into result[0..11].
        Nat192.mul(lhs, rhs, result)
        val rhsDigit = rhs[6].toLong() and 4294967295L
        val rhsDigit2 = rhs[7].toLong() and 4294967295L
        val rhsDigit3 = rhs[8].toLong() and 4294967295L
        val rhsDigit4 = rhs[9].toLong() and 4294967295L
        val rhsDigit5 = rhs[10].toLong() and 4294967295L
        val rhsDigit6 = rhs[11].toLong() and 4294967295L
        val lhsDigit = lhs[6].toLong() and 4294967295L
        // The first row multiplies lhs[6] by rhs[6..11] into result[12..18], carrying the upper 32
        // bits of each partial sum forward.
        val initial = lhsDigit * rhsDigit
        result[12] = initial.toInt()
        val initial2 = (initial ushr 32) + (lhsDigit * rhsDigit2)
        result[13] = initial2.toInt()
        val initial3 = (initial2 ushr 32) + (lhsDigit * rhsDigit3)
        result[14] = initial3.toInt()
        val initial4 = (initial3 ushr 32) + (lhsDigit * rhsDigit4)
        result[15] = initial4.toInt()
        val initial5 = (initial4 ushr 32) + (lhsDigit * rhsDigit5)
        result[16] = initial5.toInt()
        val initial6 = (initial5 ushr 32) + (lhsDigit * rhsDigit6)
        result[17] = initial6.toInt()
        result[18] = (initial6 ushr 32).toInt()
        var dstIndex = 12
        var n = 1
        // Rows n = 1..5 add lhs[6+n] times the upper rhs words, one word further along each time.
        // dstIndex runs 12..16, so the high product fills result[12..23].
        while (n < 6) {
            val p0 = result[dstIndex + 1].toLong() and 4294967295L
            val lhsDigit2 = lhs[6 + n].toLong() and 4294967295L
            val initial7 = p0 + (lhsDigit2 * rhsDigit)
            result[dstIndex + 1] = initial7.toInt()
            val p = result[dstIndex + 2].toLong() and 4294967295L
            val initial8 = p + (lhsDigit2 * rhsDigit2) + (initial7 ushr 32)
            result[dstIndex + 2] = initial8.toInt()
            val p2 = result[dstIndex + 3].toLong() and 4294967295L
            val initial9 = p2 + (lhsDigit2 * rhsDigit3) + (initial8 ushr 32)
            result[dstIndex + 3] = initial9.toInt()
            val p3 = result[dstIndex + 4].toLong() and 4294967295L
            val initial10 = p3 + (lhsDigit2 * rhsDigit4) + (initial9 ushr 32)
            result[dstIndex + 4] = initial10.toInt()
            val p4 = result[dstIndex + 5].toLong() and 4294967295L
            val initial11 = p4 + (lhsDigit2 * rhsDigit5) + (initial10 ushr 32)
            result[dstIndex + 5] = initial11.toInt()
            val p5 = result[dstIndex + 6].toLong() and 4294967295L
            val initial12 = p5 + (lhsDigit2 * rhsDigit6) + (initial11 ushr 32)
            result[dstIndex + 6] = initial12.toInt()
            result[dstIndex + 7] = (initial12 ushr 32).toInt()
            n++
            dstIndex++
        }
        // As in squareField, these additions form L + (L + H)·B + H·B², with B = 2^192, L the low
        // product and H the high product.
        val j = Nat192.addToEachOther(result, 6, result, 12)
        val abs = Nat192.addTo(result, 18, result, 12, j + Nat192.addTo(result, 0, result, 6, 0))
        val lhsAbs = IntArray(6)
        val rhsAbs = IntArray(6)
        // The flags record each half-difference's sign, while lhsAbs and rhsAbs hold their
        // absolute values.
        val negLhs = Nat192.diff(lhs, 6, lhs, 0, lhsAbs, 0)
        val negRhs = Nat192.diff(rhs, 6, rhs, 0, rhsAbs, 0)
        val mod = IntArray(12)
        Nat192.mul(lhsAbs, rhsAbs, mod)
        // a_lo·b_hi + a_hi·b_lo equals L + H − (a_hi − a_lo)(b_hi − b_lo). When the two signs
        // differ, that difference product is negative, so its magnitude is added at word 6;
        // otherwise it is subtracted. The carry is then propagated from word 18.
        Nat.addWordAt(24, j + abs + (if (negLhs != negRhs) Nat.addTo(12, mod, 0, result, 6) else Nat.subFrom(12, mod, 0, result, 6)), result, 18)
    }
}
