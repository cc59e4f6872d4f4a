/*
 * Reports fixed padding of 2 dp left and right and 3 dp top and bottom, converted by the button
 * factory, and returns true so it applies.
 */
package app.notebook.ui

import android.graphics.Rect
import android.graphics.drawable.StateListDrawable

class PaddedStateDrawable(toolbar: ActionButtonFactory) : StateListDrawable() {
    private val buttonFactory: ActionButtonFactory = toolbar

    public override fun getPadding(padding: Rect): Boolean {
        padding.set(buttonFactory.dpToPx(2), buttonFactory.dpToPx(3), buttonFactory.dpToPx(2), buttonFactory.dpToPx(3))
        return true
    }
}
