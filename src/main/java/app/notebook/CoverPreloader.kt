/*
 * Prefetches notebook shelf covers sized to the screen after a short pause, handing ShelfCache a
 * loader for the notebook list. Cancellation propagates; any other failure is logged and
 * swallowed, so covers load on demand instead.
 */
package app.notebook

import android.content.Context
import android.util.Log
import app.notebook.ui.ShelfCache
import kotlinx.coroutines.delay
import java.util.concurrent.CancellationException

class CoverPreloader(
    private val context: Context,
    private val repository: ShelfCache,
) {
    suspend operator fun invoke() {
        try {
            // Dividing pixels by density gives dp, e.g. 1080 px at density 2.625 is about 411.
            delay(100); val metrics = context.resources.displayMetrics
            repository.prefetch(
                metrics.widthPixels / metrics.density,
                metrics.heightPixels / metrics.density,
                { NotebookListLoader().load() },
            )
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            Log.e(
                "CloudDrive",
                Thread.currentThread().name +
                    ":Notebook shelf preload failed; covers will load on demand localizedMessage:null"
            )
        }
    }
}
