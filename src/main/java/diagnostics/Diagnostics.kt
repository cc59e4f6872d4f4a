package diagnostics

import dev.mediapicker.kit.PickerDiagnostic

/**
 * The diagnostic of a picker failure at [stage]: the exception type and its first 20 stack frames.
 * Without a [reason], the message stands in only when it is one of the picker's own codes.
 */
fun newDiagnostic(stage: String, reason: String?, cause: Throwable): PickerDiagnostic = try {
    PickerDiagnostic(
        stage,
        cause.javaClass.name,
        cause.stackTrace.take(20).joinToString("\n"),
        reason ?: cause.message?.takeIf { it in listOf("CAPTURE_FILE_EMPTY", "NO_SELECTED_URI") },
    )
} catch (_: OutOfMemoryError) {
    // Building the trace ran out of memory: the same record without a trace.
    PickerDiagnostic(stage, cause.javaClass.name, "", reason)
}
