/*
 * Handles one per-item failure during an import. It adds a short summary of the item name and
 * exception class to the shared warnings list. The first time an item name appears, it also
 * records a warning on the controller. The details built for that warning include the already
 * updated warnings list and the attempt number plus one, so attempt 0 is passed as 1.
 */
package app.teltador

import app.util.Helpers
import com.lp.diary.time.lock.feature.picker.TeltaDorException
import dev.mediapicker.kit.PickerRequest
import dev.mediapicker.kit.PickerResult
import kotlin.jvm.internal.Ref

internal class ImportWarningHandler(
    val warnings: MutableList<String>,
    val seen: java.util.LinkedHashSet<String>,
    val host: TeltaDorController,
    val attempt: Int,
    val session: TeltaDorSession,
    val result: PickerResult,
    val request: PickerRequest,
    val pending: Ref.ObjectRef<Any?>,
    val counts: Map<String, Int>,
    val cancelled: Ref.BooleanRef,
    val job: Ref.ObjectRef<Any?>,
) : (Any?, Any?) -> Unit {
    override fun invoke(key: Any?, failure: Any?) {
        // Both casts throw if the caller passes a non-String key or a non-Exception failure.
        val name = key as String
        val reason = failure as Exception
        val stable = Helpers.concatThree(name, ":", reason::class.java.simpleName)
        // Keeps at most three distinct warning summaries.
        if (stable !in warnings && warnings.size < 3) {
            warnings += stable
        }
        // LinkedHashSet.add returns false for a name already present, so each item name is
        // recorded at most once even if it fails again.
        if (seen.add(name)) {
            val error = TeltaDorException.fromThrowable(reason, name)
            val details = ImportMediaJob.buildDetails(
                result,
                request,
                pending,
                counts,
                warnings,
                cancelled,
                job,
                session,
                attempt + 1
            )
            host.recordWarning(error, details, session, "warning")
        }
    }
}
