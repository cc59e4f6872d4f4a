/*
 * Iterates the children of a ViewGroup, the elements of a List or those of an array, with position
 * as the cursor for all three. Only the ViewGroup mode supports remove, which deletes the child
 * just returned.
 */
package app.view

import android.view.ViewGroup

// type: 0 iterates the children of a ViewGroup, 1 a read-only list, any other value an array.
class ViewChildIterator(
    val type: Int,
    val source: Any
) : MutableIterator<Any?> {

    var position = 0

    /**
     * Array shortcut; 2 stands for any type other than 0 and 1.
     */
    constructor(array: Array<out Any?>) : this(2, array)

    override fun hasNext(): Boolean = when (type) {
        0 -> position < (source as ViewGroup).childCount
        1 -> position < (source as List<*>).size
        else -> position < (source as Array<*>).size
    }

    override fun next(): Any? = when (type) {
        // getChildAt returns null past the end, which becomes IndexOutOfBoundsException here.
        0 -> (source as ViewGroup).getChildAt(position++) ?: throw IndexOutOfBoundsException()

        1 -> {
            if (!hasNext()) throw NoSuchElementException()
            (source as List<*>)[position++]
        }

        else -> try {
            (source as Array<*>)[position++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            // Undoes the increment so a failed next() leaves position unchanged.
            position--
            throw NoSuchElementException(e.message)
        }
    }

    override fun remove() {
        // Removing at position minus one takes the last returned child and steps the cursor back;
        // e.g. after reading child 2, position 3 becomes 2, so the next child is not skipped.
        if (type == 0) {
            (source as ViewGroup).removeViewAt(--position)
        } else {
            throw UnsupportedOperationException("Operation is not supported for read-only collection")
        }
    }
}
