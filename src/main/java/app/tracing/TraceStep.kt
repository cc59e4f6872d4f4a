package app.tracing

import android.os.Trace

/**
 * Runs [block] as a named section of the system trace (visible in a trace capture), returning its
 * result; the section ends however the block ends. Section names are cut to the platform's 127
 * characters.
 */
inline fun <T> traceStep(name: String, block: () -> T): T {
    Trace.beginSection(name.take(127))
    try {
        return block()
    } finally {
        Trace.endSection()
    }
}
