/*
 * Gives a ViewGroup's child iterator, or null for any other view, marking it a leaf.
 */
package app.view

import android.view.View
import android.view.ViewGroup

object ChildrenSelector : (View) -> ViewChildIterator? {

    override fun invoke(view: View): ViewChildIterator? {
        val viewGroup = view as? ViewGroup
        return if (viewGroup != null) ViewChildIterator(0, viewGroup) else null
    }
}
