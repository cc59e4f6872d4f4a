/*
 * Finds the activity's notebook among the preloaded notebooks and shows its icon, loaded from the
 * shelf cache at 27 dp, in the given image view. The icon stays unchanged when the notebook is
 * missing or loading fails.
 */
package app.notebook

import android.widget.ImageView
import com.lp.diary.time.lock.feature.notebook.NotebookQuickAddActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import java.util.concurrent.CancellationException

class NotebookIconLoader(private val activity: NotebookQuickAddActivity, private val imageView: ImageView) {

    /** Background icon fetch. */
    suspend fun load(scope: CoroutineScope) {
        try {
            val allNotebooks = NotebookPreloadTask().run()
            val notebook = allNotebooks.firstOrNull { it.id == activity.notebookId } ?: return
            val shelfCache = NotebookShelfState.getShelfCache(activity)
            val sizePx = activity.dpToPx(27)
            val bitmap = shelfCache.loadBitmap(notebook, sizePx)
            // If the scope was cancelled during loading this throws, so a cancelled load never
            // updates the view.
            scope.ensureActive()
            // Skips the update when the activity is finishing or destroyed.
            if (!activity.isFinishing && !activity.isDestroyed) {
                imageView.setImageDrawable(bitmap as? android.graphics.drawable.Drawable)
            }
        } catch (ce: CancellationException) {
            // Cancellation is rethrown so it is not swallowed by the catch-all below.
            throw ce
        } catch (e: Exception) {
            // Failures leave the icon unchanged
        }
    }
}
