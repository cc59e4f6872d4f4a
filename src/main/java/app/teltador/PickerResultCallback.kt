/*
 * Handles activity results for three launches chosen by type. Type 0 hands a returned Uri to
 * exportRecording, and type 1 hands a picker result to onPickerResult. When either throws,
 * host.launching is cleared and the throwable is reported through ImportFailureReporter with code
 * 2 or 1. Any other type completes the controller's pending result, if there is one.
 */
package app.teltador

import android.net.Uri
import androidx.activity.result.ActivityResultCallback
import app.util6.ErrorReporter
import dev.mediapicker.kit.PickerResult

internal class PickerResultCallback(
    val host: TeltaDorController,
    val type: Int,
) : ActivityResultCallback<Any?> {
    override fun onActivityResult(output: Any?) {
        when (type) {
            0 -> {
                val uri = output as Uri?
                try {
                    host.exportRecording(uri)
                } catch (t: Throwable) {
                    // Fatal VM errors other than out-of-memory are passed on.
                    if (t is ThreadDeath || t is VirtualMachineError && t !is OutOfMemoryError) throw t
                    host.launching = false
                    ErrorReporter.report(
                        "export.result",
                        ImportFailureReporter(
                            host,
                            t,
                            2
                        )
                    )
                }
            }
            1 -> {
                val result = output as PickerResult?
                try {
                    // A null result makes !! throw inside the try, so it is reported like any
                    // other handler failure. Unlike type 0, every throwable is caught here.
                    host.onPickerResult(result!!)
                } catch (t: Throwable) {
                    ErrorReporter.log(t)
                    host.launching = false
                    ErrorReporter.report("picker.result", ImportFailureReporter(host, t, 1))
                }
            }
            else -> {
                val pickerResult = output as PickerResult?
                host.pendingResult?.complete(pickerResult!!)
            }
        }
    }
}
