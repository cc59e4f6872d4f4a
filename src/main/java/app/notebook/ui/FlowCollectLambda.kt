package app.notebook.ui

import kotlinx.coroutines.Job

/** Waits for the job, if there is one, and then recycles the owner. */
suspend fun collectFlow(flow: Job?, owner: PageRenderer) {
    flow?.join()
    // Not reached if awaiting the job throws.
    owner.recycle()
}
