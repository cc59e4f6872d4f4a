/*
 * Reacts to layout changes on behalf of many different views. kind picks the case, and target is
 * cast to the type that case expects. Most cases compare the new bounds with the old ones and redo
 * sizing work only when the width or height actually changed, which avoids loops of relayout
 * triggering more relayout.
 */
package app.notebook.filter

import com.lp.diary.time.lock.feature.filter.AttributeFilterSelectionView
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.camera.view.PreviewView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import app.notebook.ui.NotebookHost
import app.util5.AppUtils.Companion.dpToPx
import androidx.core.view.ViewCompat
import com.airbnb.lottie.k_2
import com.lp.diary.time.lock.feature.editor.style.StylePanel
import com.lp.diary.time.lock.feature.sync.SyncBar

class LayoutChangeHandler(
    val kind: Int,
    val target: Any,
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        view: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int,
    ) {
        val target = target
        when (kind) {
            0 -> {
                val fonts = target as AttributeFilterSelectionView
                // This is the width the grid can use inside the recycler view's horizontal
                // padding.
                val targetSize = right - left - fonts.recyclerView.paddingLeft - fonts.recyclerView.paddingRight
                // The candidates 4, 3 and 2 columns are tried in order, and the first that leaves
                // each cell at least 54dp after the 8dp gutters wins; 2 is the fallback. At
                // density 1 with 200 px: four columns give (200-24)/4=44, which fails, and three
                // give (200-16)/3=61, which passes, so the result is 3.
                val resolvedSpans = listOf(*arrayOf(4, 3, 2)).firstOrNull { spans ->
                    val candidate = spans as Int
                    val itemsWidth = targetSize - (candidate - 1) * 8.dpToPx()
                    itemsWidth / candidate >= 54.dpToPx()
                } ?: 2

                // A width of zero or less before the first measure is ignored. The grid is rebound
                // only when the count really changes, because notifyDataSetChanged rebinds every
                // item and the spacing decoration depends on spanCount.
                if (targetSize > 0 && resolvedSpans != fonts.spanCount) {
                    fonts.spanCount = resolvedSpans
                    (fonts.recyclerView.layoutManager as GridLayoutManager).setSpanCount(resolvedSpans)
                    fonts.adapter.notifyDataSetChanged()
                }
            }

            1 -> error("kind 1: no call site builds it, see LayoutChangeHandlerUnreached.kt")

            2 -> {
                // Only a change in size counts here; the view merely moving does not.
                if ((right - left != oldRight - oldLeft) || (bottom - top != oldBottom - oldTop)) {
                    val notebookHost = target as NotebookHost
                    // The running cover transition is detached and dropped before the reader is
                    // reset, so it cannot act on the old geometry.
                    notebookHost.coverTransition?.detach()
                    notebookHost.coverTransition = null
                    notebookHost.reader?.let { reader ->
                        reader.pageFlipView.cancelTurn()
                        reader.coverTransitionRunning = false
                        reader.loadHost.layoutSurface()
                        reader.requestLayout()
                        // The reader restarts only while it is attached to a window and no cover
                        // is showing.
                        if (reader.isAttachedToWindow && !reader.coverShown) {
                            reader.loadHost.startIfVisible()
                            reader.handleGeometryChange()
                        }
                    }
                }
            }

            3 -> {
                // Only a change in width asks for the window insets to be dispatched again.
                if (right - left != oldRight - oldLeft) {
                    ViewCompat.requestApplyInsets(target as FrameLayout)
                }
            }

            4 -> {
                (target as PreviewView).apply {
                    // The preview is redrawn and reattached only when its size changed.
                    if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                        redrawPreview()
                        attachToControllerIfReady(true)
                    }
                }
            }

            5 -> error("tag 5: library copy, see LayoutChangeHandlerLibraryCopies.kt")

            6 -> error("tag 6: library copy, see LayoutChangeHandlerLibraryCopies.kt")

            7 -> {
                // When the height shrinks, a runnable is posted to the scroll view, so it runs
                // after the current layout pass.
                if (bottom - top < oldBottom - oldTop) {
                    (target as NestedScrollView).post(k_2(16, target))
                }
            }

            8 -> {
                // The drawable's bounds follow the view's current size rather than the callback's
                // coordinates. A null view gives bounds of 0×0.
                val width = view?.width ?: 0
                val height = view?.height ?: 0
                (target as ColorDrawable).setBounds(0, 0, width, height)
            }

            9 -> {
                val viewWidth = right - left
                // A width of zero is ignored, and mood options are rebuilt only when the stored
                // width differs from the new one.
                if (viewWidth > 0) {
                    (target as StylePanel).apply {
                        if (availableWidth != viewWidth) {
                            availableWidth = viewWidth
                            buildMoodOptions()
                        }
                    }
                }
            }

            else -> {
                (target as SyncBar).updateProgressWidth()
            }
        }
    }
}

private fun View?.marginTopBottom(): Int {
    val layoutParams = this?.layoutParams as? ViewGroup.MarginLayoutParams ?: return 0
    return (layoutParams.topMargin + layoutParams.bottomMargin)
}
