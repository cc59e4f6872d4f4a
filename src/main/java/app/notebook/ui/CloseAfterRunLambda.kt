/*
 * Waits for both jobs to finish, then clears the cache. A null job or cache is skipped.
 */
package app.notebook.ui

import kotlinx.coroutines.Job

class CloseAfterRunLambda(private val first: Job?, private val second: Job?, private val cache: MediaCache?) {
    suspend operator fun invoke() {
        first?.join()
        second?.join()
        cache?.clear()
    }
}
