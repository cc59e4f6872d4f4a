/*
 * One listener class handles two different layout-change jobs, and the constructor used decides
 * which. The first constructor sets kind 0 and the second sets kind 1. onLayoutChange branches on
 * that value and casts the untyped owner, state and ref fields back to the types that constructor
 * took.
 */
package app.notebook.ui

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import kotlin.jvm.internal.Ref

internal class LayoutChangeListener : View.OnLayoutChangeListener {
    /**
     * Only 0 or 1 is ever stored here. It fixes both how owner, state and ref must be cast and
     * which action runs.
     */
    private val kind: Int
    private val frame: FrameLayout
    private val owner: Any?
    private val state: Any?
    private val ref: Any?

    constructor(
        owner: SwipeNavigationLayout,
        state: NotebookHost,
        ref: Ref.ObjectRef<*>,
        frame: FrameLayout
    ) {
        kind = 0
        this.owner = owner
        this.state = state
        this.ref = ref
        this.frame = frame
    }
    constructor(
        frame: FrameLayout,
        owner: ActionButtonFactory,
        state: Ref.FloatRef,
        ref: ImageView
    ) {
        kind = 1
        this.frame = frame
        this.owner = owner
        this.state = state
        this.ref = ref
    }
    override fun onLayoutChange(
        view: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // Kind 1 calls fitPreviewToLayout on every layout pass, with no size check.
        when (kind) {
            // The shelf is rebuilt only when the width changes. A move from left 0, right 400 to
            // left 100, right 500 keeps width 400 and does nothing, and a height-only change is
            // ignored too.
            0 -> if (right - left != oldRight - oldLeft) NotebookHost.buildShelfLayout(
                owner as SwipeNavigationLayout,
                state as NotebookHost,
                ref as Ref.ObjectRef<*>,
                frame
            )
            else -> fitPreviewToLayout(frame, owner as ActionButtonFactory, state as Ref.FloatRef, ref as ImageView)
        }
    }
}
