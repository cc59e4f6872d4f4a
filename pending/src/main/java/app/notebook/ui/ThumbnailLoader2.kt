/*
 * Renders a first-page bitmap on Dispatchers.Default, then publishes it only if the view model is
 * still showing a session whose entry is this file.
 */
package app.notebook.ui

import android.graphics.Bitmap
import android.view.View
import java.io.File
import kotlinx.coroutines.withContext

/**
 * 在后台调度器上渲染文件位图；仍在显示同一文件时发布到界面，否则回收位图。
 */
class ThumbnailLoader2(
    private val file: File,
    private val viewer: NotebookViewModel,
) {

    suspend fun load() {
        val bitmap: Bitmap? = withContext(kotlinx.coroutines.Dispatchers.Default) { FirstPageRenderer(file) }
        val state = viewer
        if (state.isShowing && state.session?.entry?.file == file) {
            state.setStateImage(bitmap)
            state.binding.stateSpinner.visibility = View.GONE
        } else {
            // Stale results are recycled to free pixel memory.
            bitmap?.recycle()
        }
    }
}
