package app.notebook.filter

import app.notebook.ui.NotebookEditorView
import image.ImageRectUtils

// LayoutChangeHandler's kind 1 (the cover editor's preview follows its image rectangle): no call
// site builds LayoutChangeHandler(1, ...), and it names NotebookEditorView members and an
// ImageRectUtils that exist nowhere. Lines moved verbatim; the hub's kind 1 fails naming this file.
private class LayoutChangeHandlerUnreached(val target: Any) {
    fun onLayoutChange() {
        when (1) {
            1 -> {
                val notebookEditorView = target as NotebookEditorView
                if (notebookEditorView.coverPreview.width > notebookEditorView.layoutHeight) {
                    notebookEditorView.updateCoverImage()
                }
                val imageRect = ImageRectUtils.getImageContentRect(notebookEditorView.coverPreview)
                val mode = notebookEditorView.coverOptions.isEnabled()
                notebookEditorView.coverShadow.update(imageRect, mode)
            }

        }
    }
}
