/*
 * Runs DialogBackgroundWork for the owning dialog on the main dispatcher and suspends until it
 * returns.
 */
package app.notebook.ui

import kotlinx.coroutines.withContext

internal class LaunchDelegateJob(private val owner: ReadingSettingsDialog) {
    suspend fun run() {
        withContext(kotlinx.coroutines.Dispatchers.Main, DialogBackgroundWork(owner, null))
    }
}
