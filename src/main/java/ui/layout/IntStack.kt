package ui.layout

/**
 * Stack of integers backed by a growable IntArray; entries can also be pushed and sorted as
 * triples.
 */
class IntStack(initialCapacity: Int = 10) {
    @JvmField
    var elements = IntArray(initialCapacity)

    @JvmField
    var size = 0

    /**
     * Returns the top element without removing it, or [default] when the stack is empty.
     */
    fun popOrDefault(default: Int): Int {
        return if (size > 0) {
            elements[size - 1]
        } else {
            default
        }
    }

    /**
     * Throws on an empty stack, since --size makes the index -1.
     */
    fun pop(): Int = elements[--size]

    fun push(element: Int) {
        if (size >= elements.size) {
            // Capacity doubles, for example 10 to 20. The check covers one slot.
            elements = elements.copyOf(elements.size * 2)
        }
        elements[size++] = element
    }

    /**
     * Stores e1 + e3, e2 + e3 and e3. For example, (4, 7, 2) is stored as 6, 9, 2.
     */
    fun pushTriple(e1: Int, e2: Int, e3: Int) {
        val newSize = size + 3
        // One doubling is enough for 3 more slots unless capacity is below 3.
        if (newSize >= elements.size) {
            elements = elements.copyOf(elements.size * 2)
        }
        elements[size] = e1 + e3
        elements[size + 1] = e2 + e3
        elements[size + 2] = e3
        size = newSize
    }

    fun pushQuad(e1: Int, e2: Int, e3: Int, e4: Int) {
        val newSize = size + 4
        if (newSize >= elements.size) {
            elements = elements.copyOf(elements.size * 2)
        }
        elements[size] = e1
        elements[size + 1] = e2
        elements[size + 2] = e3
        elements[size + 3] = e4
        size = newSize
    }

    /**
     * Sort this list by triples using quicksort between [from] and [to].
     */
    fun sort(from: Int, to: Int) {
        if (from < to) {
            // The last triple is used as the pivot.
            val pivot = to

            var i = from - TRIPLE_SIZE
            var j = from
            while (j < to) {
                val jDepth = elements[j]
                val pivotDepth = elements[pivot]
                // If the first elements are the same, compare the second elements.
                val lessThanPivot = when {
                    jDepth <  pivotDepth -> true
                    jDepth == pivotDepth -> {
                        elements[j + 1] <= elements[pivot + 1]
                    }
                    else -> false
                }
                if (lessThanPivot) {
                    i += TRIPLE_SIZE
                    swap(i, j)
                }
                j += TRIPLE_SIZE
            }
            i += TRIPLE_SIZE

            // Puts the pivot between the smaller and the larger triples. Both halves then exclude
            // it.
            swap(i, pivot)

            sort(from, i - TRIPLE_SIZE)
            sort(i + TRIPLE_SIZE, to)
        }
    }

    /**
     * Both indexes must be triple starts with two more slots after each.
     */
    fun swap(index: Int, otherIndex: Int) {
        val tmp0 = elements[index]
        val tmp1 = elements[index + 1]
        val tmp2 = elements[index + 2]

        elements[index] = elements[otherIndex]
        elements[index + 1] = elements[otherIndex + 1]
        elements[index + 2] = elements[otherIndex + 2]

        elements[otherIndex] = tmp0
        elements[otherIndex + 1] = tmp1
        elements[otherIndex + 2] = tmp2
    }
}

private const val TRIPLE_SIZE = 3
