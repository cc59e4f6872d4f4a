package app.widget

import android.graphics.RectF
import android.view.View
import app.databinding.PreviewColors
import app.widget.MetaLayerController.Companion.unionVisibleBounds

// Moved verbatim from MetaLayerController: getVisibleBounds() (nothing in the tree calls it; the
// binding PreviewColors with headerLayout..footerLayout exists nowhere). Stays in pending.
private class MetaLayerControllerUnreached(val metadata: com.lp.diary.time.lock.feature.editor.view.MetaLayoutView) {
    /**
     * Returns null when the binding is absent or no listed layout is visible with a non-empty
     * on-screen area.
     */
    fun getVisibleBounds(): RectF? {
        val binding = metadata.mViewBinding as PreviewColors?
        val viewBounds = (binding?.let {
            arrayOf(
                it.headerLayout,
                it.infoLayout,
                it.detailLayout,
                it.extraLayout,
                it.footerLayout
            ).asSequence().filter { layout ->
                layout.visibility == View.VISIBLE
            }.toList()
        } ?: emptyList())
        return viewBounds.unionVisibleBounds()
    }
}
