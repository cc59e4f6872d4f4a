/*
 * Reports a failed import item to the controller only while the session's current snapshot still
 * has outcome IN_PROGRESS, so a failure that arrives after the import has ended is dropped. The
 * recorded details are built from the shared import state, the Ref holders as they stand at this
 * moment, and the error's item index.
 */
package app.teltador

import com.lp.diary.time.lock.feature.picker.TeltaDorException
import com.lp.diary.time.lock.feature.picker.TeltaDorOutcome
import dev.mediapicker.kit.PickerRequest
import dev.mediapicker.kit.PickerResult
import kotlin.jvm.internal.Ref

internal class ImportProgressReporter(
    val state: TeltaDorSession,
    val host: TeltaDorController,
    val error: TeltaDorException,
    val result: PickerResult,
    val request: PickerRequest,
    val pending: Ref.ObjectRef<Any?>,
    val counts: Map<String, Int>,
    val warnings: List<String>,
    val cancelled: Ref.BooleanRef,
    val job: Ref.ObjectRef<Any?>,
) : () -> Unit {
    override fun invoke() {
        val i = state.snapshot()
        val current = i.outcome
        val still = TeltaDorOutcome.IN_PROGRESS
        if (current == still) {
            val details = ImportMediaJob.buildDetails(
                result,
                request,
                pending,
                counts,
                warnings,
                cancelled,
                job,
                state,
                error.itemIndex
            )
            host.recordFailure(error, details, false)
        }
    }
}
