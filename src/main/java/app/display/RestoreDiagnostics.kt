package app.display

import android.util.Log

// Records the steps of a restore while isEnabled is set, so the backup screen can show them as a
// report. Each entry carries the time since startTime, a status mark, the step and the message.
object RestoreDiagnostics {
    private const val TAG = "RestoreDiagnostics"

    // The object itself, so callers that lock on RestoreDiagnostics and on lock exclude each other.
    val lock: Any get() = this
    val entries: MutableList<String> = mutableListOf()
    var startTime: Long = 0L
    var isEnabled: Boolean = false

    fun log(step: String, msg: String) = record("INFO", step, msg)

    fun logSuccess(step: String, msg: String) = record("OK", step, msg)

    fun logError(step: String, msg: String) = record("ERROR", step, msg)

    fun logFailure(step: String, msg: String) = record("FAIL", step, msg)

    fun logWarning(step: String, msg: String) = record("WARN", step, msg)

    private fun record(level: String, step: String, msg: String) {
        if (!isEnabled) return
        val entry = "[+${System.currentTimeMillis() - startTime}ms] [$level] $step: $msg"
        synchronized(lock) { entries.add(entry) }
        if (level == "ERROR" || level == "FAIL") Log.e(TAG, entry) else Log.i(TAG, entry)
    }
}
