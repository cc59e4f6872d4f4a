package app.notebook.ui

import android.graphics.drawable.Drawable
import android.widget.ImageView
import kotlinx.coroutines.CoroutineScope
import notebook.Notebook

/** Loads [book]'s shelf cover into the notebook menu's [view] once [dialog] is showing. */
class CoverLoader(
    private val host: NotebookHost,
    private val book: Notebook,
    private val dialog: NotebookDialog,
    private val view: ImageView,
    private val state: Any?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Rendered at the menu image's width (37 dp); nothing is shown if the cover can't be made.
        val drawable = host.notebookProvider.loadBitmap(book, dialog.dp(37)) as? Drawable
        if (dialog.isShowing && drawable != null) view.setImageDrawable(drawable)
    }
}
