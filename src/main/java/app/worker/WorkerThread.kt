package app.worker

/**
 * A plain background thread that runs [task] once started. [kind] names the job: 1 starts the
 * cloud drive's authorization (LoginLambda), off the main thread because it waits on the network.
 */
class WorkerThread(val kind: Int, private val task: () -> Unit) : Thread() {
    override fun run() {
        task()
    }
}
