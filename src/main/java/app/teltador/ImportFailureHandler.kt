package app.teltador

import app.callbacks.BoundActionDispatcher
import app.util6.ErrorReporter
import com.lp.diary.time.lock.feature.picker.TeltaDorException
import dev.mediapicker.kit.PickerRequest
import dev.mediapicker.kit.PickerResult
import kotlin.jvm.internal.Ref

internal class ImportFailureHandler(
    val onDone: () -> Unit,
    internal val host: TeltaDorController,
    internal val state: TeltaDorSession,
    val result: PickerResult,
    val request: PickerRequest,
    val pendingUris: Ref.ObjectRef<Any?>,
    val counts: Map<String, Int>,
    val warnings: List<String>,
    val cancelled: Ref.BooleanRef,
    val lastError: Ref.ObjectRef<Any?>,
) : (Any?) -> Unit {
    override fun invoke(error: Any?) {
        // The error must be a TeltaDorException; anything else makes this cast throw.
        val failure = error as TeltaDorException
        // onDone runs before the progress reporter is built and dispatched.
        onDone()
        val reporter = ImportProgressReporter(
            state, host, failure, result, request, pendingUris, counts, warnings, cancelled, lastError
        )
        // The report goes through BoundActionDispatcher with code 26 under the ui.dispatch tag.
        ErrorReporter.report("ui.dispatch", BoundActionDispatcher(host, 26, reporter))
    }
}
