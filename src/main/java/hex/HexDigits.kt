package hex

/**
 * Lower-case hexadecimal digits: [digits] indexed by a nibble's value, and [parseHexDigit] for the
 * other direction.
 */
object HexDigits {
    @JvmField
    val digits: CharArray = "0123456789abcdef".toCharArray()

    /** The value 0..15 of a hex digit of either case; -1 for any other character. */
    @JvmStatic
    fun parseHexDigit(c: Char): Int = when (c) {
        in '0'..'9' -> c - '0'
        in 'a'..'f' -> c - 'a' + 10
        in 'A'..'F' -> c - 'A' + 10
        else -> -1
    }
}
