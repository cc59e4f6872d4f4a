/*
 * Draws another ViewGroup's current rendering into its own canvas, showing a copy of that group.
 */
package app.notebook.ui

import android.content.Context
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup

class GroupMirrorView(
    private val group: ViewGroup,
    context: Context
) : View(context) {

    override fun onDraw(canvas: Canvas) {
        this.group.draw(canvas)
    }
}
