// Library copies moved verbatim out of SuffixLookup; nothing in the
// tree reaches them: OkHttp's PublicSuffixDatabase binary search (lookupDomainSuffix), Firebase
// analytics/encoder callbacks, a SQLite open-helper factory, a payload and key source. The
// original class header is kept below. Stays in pending.
package app.common2

import android.content.Context
import androidx.camera.video.internal.encoder.EncodeException
import app.components.ScopedContainer
import app.db.DatabaseCallback
import app.dbapi.OpenHelper
import app.dbapi.OpenHelperFactory
import app.dbconfig.OpenConfig
import app.dbimpl.FrameworkOpenHelper
import app.encoder.EncoderListener
import app.encoder.EncoderUpdate
import app.encoder.output.FailureDetails
import app.keys.KeySource
import app.logging.EventLogger
import app.payload.Payload
import app.pool.PoolResetter
import app.wiring.ContainerFactory
import com.google.firebase.analytics.connector.internal.AnalyticsConnectorRegistrar
import okhttp3.internal.publicsuffix.PublicSuffixDatabase

private class SuffixLookupLibraryCopies(@JvmField val kind: Int) : Payload, TimeSource, EventLogger, OpenHelperFactory, PoolResetter, ObjectPredicate,
    EncoderListener, ContainerFactory, SwitchToggleListener, KeySource, FlagValueSource {

    override fun noop() {
    }

    override fun onEncodeError(encodeException: EncodeException) {
    }

    override fun getLabel(): String? {
        return null
    }

    override fun getBytes(): ByteArray? {
        return null
    }

    override fun onReset() {
    }

    override fun onClose() {
    }

    override fun getAnalyticsRegistrar(container: ScopedContainer): Any {
        return AnalyticsConnectorRegistrar.zza(container)
    }

    override fun onLogEvent(time: Long, bundle: String) {
    }

    override fun onConfigUpdate(update: EncoderUpdate) {
    }

    override fun createInstance(config: OpenConfig): OpenHelper {
        // context, name and callback must be non-null values of these types. A null fails the cast
        // with an exception.
        return FrameworkOpenHelper(
            config.context as Context,
            config.name as String,
            config.callback as DatabaseCallback,
            config.noBackupDir,
            config.allowDataLoss
        )
    }

    override fun onFailure(details: FailureDetails) {
    }

    /**
     * This empties a pooled list in place. A non-list argument throws ClassCastException.
     */
    override fun accept(o: Any) {
        (o as MutableList<*>).clear()
    }

    override fun getKey(): String {
        return "domain"
    }

    companion object {
        // Binary search over newline-separated, sorted rules for the labels starting at firstLabelIndex
        @JvmStatic
        fun lookupDomainSuffix(rules: ByteArray, labels: Array<ByteArray>, firstLabelIndex: Int): String? {
            PublicSuffixDatabase.e
            // The bounds are byte offsets into rules, not line indexes. rules must end with a
            // separator byte and be sorted in unsigned byte order, or the forward scan below runs
            // past the end.
            var high = rules.size
            var low = 0
            while (low < high) {
                var mid = (low + high) / 2
                // This walks back to the separator before mid, or to -1 for the first line, so
                // lineStart is always the first byte of a line.
                while (mid > -1 && rules[mid] != 10.toByte()) {
                    mid--
                }
                val lineStart = mid + 1
                // Starting at 1 assumes every line has at least one byte.
                var offset = 1
                while (rules[lineStart + offset] != 10.toByte()) {
                    offset++
                }
                val lineEnd = lineStart + offset
                val lineLength = lineEnd - lineStart
                var labelIndex = firstLabelIndex
                var expectDot = false
                var byteInLabel = 0
                var byteInLine = 0
                var compareResult = 0
                while (true) {
                    val labelByte: Int
                    // Between labels the key contributes byte 46 as a joiner, so labels ["a","b"]
                    // compare as a, 46, b.
                    if (expectDot) {
                        labelByte = 46
                        expectDot = false
                    } else {
                        // Masking with 0xff compares bytes as 0..255, which matches the unsigned
                        // sort order. Every label must be non-empty, or this index fails.
                        labelByte = labels[labelIndex][byteInLabel].toInt() and 0xff
                    }
                    compareResult = labelByte - (rules[lineStart + byteInLine].toInt() and 0xff)
                    if (compareResult != 0) {
                        break
                    }
                    byteInLine++
                    byteInLabel++
                    if (byteInLine == lineLength) {
                        break
                    }
                    if (labels[labelIndex].size != byteInLabel) {
                        continue
                    }
                    if (labelIndex == labels.size - 1) {
                        break
                    }
                    labelIndex++
                    expectDot = true
                    // The value is -1 because the joiner step still increments it, leaving 0 for
                    // the next label's first byte.
                    byteInLabel = -1
                }
                if (compareResult >= 0) {
                    if (compareResult > 0) {
                        // The key sorts after this line, so the search resumes just past its
                        // separator.
                        low = lineEnd + 1
                        continue
                    }
                    // A zero result means one side is a prefix of the other, and the remaining
                    // byte counts decide. Equal counts match, and a longer key sorts after the
                    // line. A shorter key sorts before it and falls through to high = mid. For
                    // example, key "com" against line "co" leaves 1 key byte and 0 line bytes, so
                    // the search moves right.
                    val lineRemaining = lineLength - byteInLine
                    var labelsRemaining = labels[labelIndex].size - byteInLabel
                    for (index in labelIndex + 1 until labels.size) {
                        labelsRemaining += labels[index].size
                    }
                    if (labelsRemaining >= lineRemaining) {
                        if (labelsRemaining <= lineRemaining) {
                            return String(rules, lineStart, lineLength, Charsets.UTF_8)
                        }
                        low = lineEnd + 1
                        continue
                    }
                }
                // Here mid is the separator before the line, or -1, so the line itself leaves the
                // range.
                high = mid
            }
            // Null is returned when no line equals the joined key exactly.
            return null
        }
    }
}
