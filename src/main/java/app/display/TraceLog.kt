package app.display

import android.os.Trace
import android.util.Log

/**
 * Named trace sections (android.os.Trace) that are also logged under [tag] with their duration,
 * e.g. "LockTimeApplication onCreate took 35 ms".
 */
object TraceLog {
    @JvmField
    var tag: String = "TraceLog"

    private val starts = HashMap<String, Long>()

    @JvmStatic
    fun beginSection(name: String) {
        synchronized(starts) { starts[name] = System.nanoTime() }
        Trace.beginSection(name)
    }

    @JvmStatic
    fun endSection(name: String) {
        Trace.endSection()
        val start = synchronized(starts) { starts.remove(name) } ?: return
        Log.d(tag, name + " took " + (System.nanoTime() - start) / 1_000_000 + " ms")
    }
}
