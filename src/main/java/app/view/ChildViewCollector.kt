package app.view

import android.view.View
import android.view.ViewGroup
import kotlin.sequences.SequenceScope

// Yields the view itself, then all of its descendants.
suspend fun SequenceScope<View>.collectChildViews(view: View) {
    yield(view)
    if (view is ViewGroup) {
        // The root was already yielded, so the tree walk starts from its children.
        yieldAll(ViewTreeIterator(ViewChildIterator(0, view), ChildrenSelector))
    }
}
