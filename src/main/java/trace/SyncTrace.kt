package trace

import android.util.Log

/** Marks points of a sync run in the log, each with the time since the previous mark. */
object SyncTrace {
    private var last = 0L

    @JvmStatic
    @Synchronized
    fun mark(label: String) {
        val now = System.currentTimeMillis()
        val since = if (last == 0L) 0L else now - last
        last = now
        Log.i("SyncTrace", "${Thread.currentThread().name}:$label (+${since}ms)")
    }
}
