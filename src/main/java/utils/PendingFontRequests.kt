package utils

import androidx.core.util.Consumer

/**
 * The font requests still running: by request key, the listeners waiting for its result.
 * Read and changed only while holding [lock].
 */
object PendingFontRequests {
    @JvmField
    val lock = Any()

    @JvmField
    val pending = HashMap<String, ArrayList<Consumer<Any?>>>()

    /**
     * Adds [listener] to those waiting for [key]; true when it is the first, so the caller starts
     * the request.
     */
    @JvmStatic
    fun addPending(key: String, listener: Consumer<Any?>): Boolean = synchronized(lock) {
        val list = pending[key]
        if (list != null) {
            list.add(listener)
            false
        } else {
            pending[key] = arrayListOf(listener)
            true
        }
    }
}
