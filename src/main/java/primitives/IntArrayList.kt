/*
 * Wraps a slice of an IntArray as a List<Int> without copying. Reads and writes go to array[start
 * + index], while add and removeAt throw, so set is the only change allowed.
 */
package primitives

/**
 * A fixed-size list view of [array] from [start] (inclusive) to [end] (exclusive). Setting an
 * element writes through to the array; the size never changes.
 */
class IntArrayList(
    @JvmField val array: IntArray,
    @JvmField val start: Int,
    @JvmField val end: Int
) : AbstractMutableList<Int>(), RandomAccess {

    /**
     * For example, with start 2 and end 5 the size is 3, and index 0 reads array[2].
     */
    override val size: Int
        get() = end - start

    override fun get(index: Int): Int {
        if (index < 0 || index >= size) throw IndexOutOfBoundsException("Index $index, size $size")
        return array[start + index]
    }

    override fun set(index: Int, element: Int): Int {
        if (index < 0 || index >= size) throw IndexOutOfBoundsException("Index $index, size $size")
        val old = array[start + index]
        array[start + index] = element
        return old
    }

    override fun add(index: Int, element: Int) {
        throw UnsupportedOperationException("fixed-size list")
    }

    override fun removeAt(index: Int): Int {
        throw UnsupportedOperationException("fixed-size list")
    }

    /**
     * Scans only the slice and returns a position relative to start. With start 2, a match at
     * array[4] yields 2, and -1 means absent.
     */
    override fun indexOf(element: Int): Int {
        for (i in start until end) if (array[i] == element) return i - start
        return -1
    }

    override fun lastIndexOf(element: Int): Int {
        for (i in end - 1 downTo start) if (array[i] == element) return i - start
        return -1
    }

    override fun contains(element: Int): Boolean = indexOf(element) >= 0

    /**
     * Builds the text through the list's iterator, giving e.g. [3, 7] for a two-element slice.
     */
    override fun toString(): String = joinToString(", ", "[", "]")
}
