package cancel

import android.os.CancellationSignal

/**
 * Cancellation of a content query: [cancel] sets [canceled] and cancels [signal] when a query
 * has already made one. Read and changed under this object's lock.
 */
class CancellationHolder {
    @JvmField
    var signal: CancellationSignal? = null

    @JvmField
    var canceled: Boolean = false

    fun cancel() {
        val current: CancellationSignal?
        synchronized(this) {
            if (canceled) return
            canceled = true
            current = signal
        }
        current?.cancel()
    }

    @Synchronized
    fun isCanceled(): Boolean = canceled
}
