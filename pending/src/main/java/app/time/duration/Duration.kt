/*
 * Stores a duration as one Long whose lowest bit marks the unit and whose other bits hold the
 * signed count. A low bit of 0 means nanoseconds and 1 means milliseconds, and the count is read
 * with shr 1. Two sentinel raw values stand for positive and negative infinity. toString splits
 * the value into parts through getValueIn and formats them with appendFraction, and compareTo
 * delegates to compareRaw.
 */
package app.time.duration

import app.util.CoroutineContextUtils
import kotlin.time.DurationUnit
import kotlin.time.toTimeUnit

@JvmInline
value class Duration internal constructor(private val rawValue: Long) : Comparable<Duration> {

    override fun compareTo(other: Duration): Int = compareRaw(rawValue, other.rawValue)

    override fun toString(): String {
        return buildString {
            var value = this@Duration.rawValue
            if (value == 0L) {
                append("0s")
                return@buildString
            }
            if (value == INFINITE) {
                append("Infinity")
                return@buildString
            }
            if (value == NEG_INFINITE) {
                append("-Infinity")
                return@buildString
            }
            val negative = value < 0
            if (negative) {
                append('-')
            }
            // 取绝对值，保留最低位的单位标记
            if (value < 0) {
                // This negates the count and shifts it back in while keeping the flag bit, so raw
                // -5 (flag 1, count -3) becomes 7 (flag 1, count 3).
                value = (value.toInt() and 1) + ((-(value shr 1)) shl 1)
            }
            val days = getValueIn(value, DurationUnit.DAYS)
            val hours = if (isInfinite(value)) 0 else (getValueIn(value, DurationUnit.HOURS) % 24).toInt()
            val minutes = if (isInfinite(value)) 0 else (getValueIn(value, DurationUnit.MINUTES) % 60).toInt()
            val seconds = if (isInfinite(value)) 0 else (getValueIn(value, DurationUnit.SECONDS) % 60).toInt()
            val nanoseconds = if (isInfinite(value)) 0 else
                (if ((value.toInt() and 1) == 1) (value shr 1) % 1000 * 1000000 else (value shr 1) % 1000000000).toInt()
            val nDays = days != 0L
            val nHours = hours != 0
            val nMinutes = minutes != 0
            val nBySec =
                seconds != 0 || nanoseconds != 0

            var components = 0
            if (nDays) {
                append(days)
                append('d')
                components = 1
            }
            // Zero hours are still printed when days exist and a smaller part is nonzero, so no
            // unit is skipped: one day plus 30 seconds gives "1d 0h 0m 30s".
            if (nHours || nDays && (nMinutes || nBySec)) {
                if (components++ > 0) append(' ')
                append(hours)
                append('h')
            }
            if (nMinutes || nBySec && (nHours || nDays)) {
                if (components++ > 0) append(' ')
                append(minutes)
                append('m')
            }
            if (nBySec) {
                if (components++ > 0) append(' ')
                // With only a sub-second part, the largest unit that fits is used: 1,500,000 ns
                // prints "1.5ms", 2,500 ns prints "2.5us" and 999 ns prints "999ns".
                if (seconds == 0 && !nDays && !nHours && !nMinutes) {
                    when {
                        nanoseconds >= 1000000 ->
                            appendFraction(this, nanoseconds / 1000000, nanoseconds % 1000000, 6, "ms", false)
                        nanoseconds >= 1000 ->
                            appendFraction(this, nanoseconds / 1000, nanoseconds % 1000, 3, "us", false)
                        else -> {
                            append(nanoseconds)
                            append("ns")
                        }
                    }
                } else {
                    appendFraction(
                        this,
                        seconds,
                        nanoseconds,
                        9,
                        "s",
                        false
                    )
                }
            }
            // A negative value with several parts is wrapped after its sign, as "-(1h 30m)", while
            // one part stays as "-5s".
            if (negative && components > 1) {
                insert(1, '(').append(')')
            }
        }
    }

    override fun hashCode(): Int = rawValue.hashCode()

    override fun equals(other: Any?): Boolean = other is Duration && rawValue == other.rawValue

    companion object {

        val INFINITE: Long = CoroutineContextUtils.durationOfMillis(4611686018427387903L)

        val NEG_INFINITE: Long = CoroutineContextUtils.durationOfMillis(-4611686018427387903L)

        /**
         * The fraction is left-padded to fractionalSize and trailing zeros are dropped. Up to two
         * digits are kept as they are unless isoZeroes is set; otherwise the cut is rounded up to
         * a multiple of three digits. So 2 s plus 500,000,000 ns gives "2.5s", and 123,400,000 ns
         * gives "2.123400s".
         */
        fun appendFraction(
            builder: StringBuilder,
            whole: Int, fractional: Int, fractionalSize: Int,
            unitSymbol: String,
            isoZeroes: Boolean,
        ) {
            builder.append(whole)
            if (fractional != 0) {
                builder.append('.')
                val fracString = fractional.toString().padStart(fractionalSize, '0')
                val trimIndex = fracString.indexOfLast { it != '0' }
                val nonZeroDigits = trimIndex + 1
                if (!isoZeroes && nonZeroDigits < 3) {
                    builder.append(fracString, 0, nonZeroDigits)
                } else {
                    builder.append(fracString, 0, (trimIndex + 3) / 3 * 3)
                }
            }
            builder.append(unitSymbol)
        }

        /**
         * The xor is non-negative only when both signs match, and its low bit is set only when the
         * unit flags differ. In that case the flags alone decide the order: the millisecond flag
         * ranks higher for positive values and lower for negative ones. Every other pair uses
         * plain Long comparison, so 0 comes back only for identical raw values.
         */
        fun compareRaw(l: Long, r: Long): Int {
            val delta = l xor r
            if (delta >= 0 && (delta.toInt() and 1) != 0) {
                // 符号相同但单位标记不同时，按单位标记比较
                val unitDiff = (l.toInt() and 1) - (r.toInt() and 1)
                return if (l < 0) -unitDiff else unitDiff
            }
            return l.compareTo(r)
        }

        fun isInfinite(rawValue: Long): Boolean = rawValue == INFINITE || rawValue == NEG_INFINITE

        /**
         * TimeUnit.convert truncates toward zero and saturates on overflow; raw 180001 is 90,000
         * ms, which gives 1 in MINUTES.
         */
        fun getValueIn(rawValue: Long, unit: DurationUnit): Long =
            when (rawValue) {
                INFINITE -> Long.MAX_VALUE
                NEG_INFINITE -> Long.MIN_VALUE
                else -> {
                    unit.toTimeUnit().convert(
                        rawValue.shr(1),
                        (if ((rawValue and 1) == 0L) DurationUnit.NANOSECONDS
                        else DurationUnit.MILLISECONDS).toTimeUnit()
                    )
                }
            }
    }
}
