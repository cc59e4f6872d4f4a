package app.verification

import kotlinx.coroutines.Job

/**
 * Suspends until the given worker's [Job.join] call returns.
 */
internal suspend fun backgroundWorker(worker: Job) {
    // Runs join in the caller's coroutine context. No dispatcher switch happens here.
    worker.join()
}
