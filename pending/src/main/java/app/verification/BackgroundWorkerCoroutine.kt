package app.verification

import sf.s0_2

/**
 * Suspends until the given worker's [s0_2.B] call returns.
 */
internal suspend fun backgroundWorker(worker: s0_2) {
    // Runs B in the caller's coroutine context. No dispatcher switch happens here.
    worker.B()
}
