/*
 * Repeatedly takes the pending video export from the owner and writes it into the stored state,
 * stopping once nothing is pending. A failed write shows the storage error text, unless the owner
 * is detached.
 */
package app.notebook.ui

import android.view.View
import kotlin.coroutines.cancellation.CancellationException

class StorageErrorCoroutine(private val owner: ExportViewModel) {

    suspend fun execute() {
        while (true) {
            val video = owner.pendingState ?: return
            // The pending value is cleared before writing, so a value set during the write is
            // picked up on the next pass of the loop.
            owner.pendingState = null
            try {
                val store = owner.invokeProvider
                val current = store.readState()
                store.writeState(current.copy(videoExport = video))
            } catch (e: CancellationException) {
                // Rethrown so that cancelling the coroutine stops it instead of showing the
                // storage error.
                throw e
            } catch (e: Exception) {
                if (!owner.isDetached) {
                    val view = owner.errorText
                    view.text = owner.strings.lookup("storageError")
                    view.visibility = View.VISIBLE
                }
            }
        }
    }
}
