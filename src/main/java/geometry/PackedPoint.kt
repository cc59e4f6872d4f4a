package geometry

/** An integer point packed in a Long: x in the upper 32 bits, y in the lower 32. */
object PackedPoint {
    @JvmStatic
    fun pack(x: Int, y: Int): Long = (x.toLong() shl 32) or (y.toLong() and 0xffffffffL)

    @JvmStatic
    fun x(packed: Long): Int = (packed shr 32).toInt()

    @JvmStatic
    fun y(packed: Long): Int = packed.toInt()
}
