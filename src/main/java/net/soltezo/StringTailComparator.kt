/*
 * Orders strings by character code from index 4 onward, then shorter before longer.
 */
package net.soltezo

// Compares strings character by character, ignoring the first four characters
internal class StringTailComparator : Comparator<String> {
    override fun compare(a: String, b: String): Int {
        val minLength = Math.min(a.length, b.length)
        // Strings of length four or less skip the loop and compare by length only.
        for (i in 4 until minLength) {
            val ca: Char = a[i]
            val cb: Char = b[i]
            if (ca != cb) {
                return if (ca < cb) -1 else 1
            }
        }
        val lengthA: Int = a.length
        val lengthB: Int = b.length
        return if (lengthA == lengthB) 0 else if (lengthA < lengthB) -1 else 1
    }
}
