package app.notebook.ui

import concurrent.CancellableJob

/** Waits for the job, if there is one, and then recycles the owner. */
suspend fun collectFlow(flow: CancellableJob?, owner: PageRenderer) {
    flow?.awaitCompletion()
    // Not reached if awaiting the job throws.
    owner.recycle()
}
