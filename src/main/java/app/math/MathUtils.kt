package app.math

import kotlin.math.roundToInt

/** Small number and value checks shared by the mood renderer, the flag reader and the batch parser. */
object MathUtils {

    /** A colour channel from a computed value: rounded, then kept in 0..255. */
    @JvmStatic
    fun clampColorChannel(value: Float): Int = value.roundToInt().coerceIn(0, 255)

    /** True for a string value with at least one character. */
    @JvmStatic
    fun hasText(value: Any?): Boolean = value is CharSequence && value.isNotEmpty()

    /** True for an HTTP status in the 2xx range. */
    @JvmStatic
    fun isSuccessStatus(statusCode: Int): Boolean = statusCode in 200..299
}
