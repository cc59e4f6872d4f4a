package cloud

import com.google.api.client.googleapis.batch.BatchRequest

/**
 * A batch of queued Google Drive requests, run by AppUtils.runIfNotEmpty ("safeExecute", tag
 * CloudDrive) only when it holds any.
 */
class CloudTask(val batch: BatchRequest) {
    /** One entry per queued request (BatchRequest keeps the requests private; only their count is read). */
    val items: List<Int> get() = List(batch.size()) { it }

    /** Sends the queued requests as one HTTP batch; their callbacks get the results. */
    fun execute() = batch.execute()
}
