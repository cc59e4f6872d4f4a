package app.view

import android.view.View

/**
 * Walks a view tree depth first, each view before its children: childIterator gives the
 * children of a view, or null for a leaf.
 */
class ViewTreeIterator(
    rootIterator: Iterator<Any?>,
    private val childIterator: (View) -> Iterator<Any?>?
) : Iterator<View> {

    private val stack = ArrayList<Iterator<Any?>>()
    private var iterator: Iterator<Any?> = rootIterator

    override fun hasNext(): Boolean = iterator.hasNext()

    override fun next(): View {
        val item = iterator.next() as View
        val children = childIterator(item)
        if (children != null && children.hasNext()) {
            stack.add(iterator)
            iterator = children
        } else {
            while (!iterator.hasNext() && stack.isNotEmpty()) {
                iterator = stack.removeAt(stack.size - 1)
            }
        }
        return item
    }
}
