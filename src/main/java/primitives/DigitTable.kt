package primitives

/**
 * The digit value of each ASCII character: '0'..'9' give 0..9, letters (either case) give 10..35,
 * every other character -1. Indexed by the character code (below 128).
 */
object DigitTable {
    @JvmField
    val values: ByteArray = ByteArray(128).also { table ->
        table.fill(-1)
        for (i in 0..9) table['0'.code + i] = i.toByte()
        for (i in 0..25) {
            table['a'.code + i] = (10 + i).toByte()
            table['A'.code + i] = (10 + i).toByte()
        }
    }
}
