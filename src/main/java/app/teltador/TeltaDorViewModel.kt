/*
 * Keeps the current import session and picker request across process death through a
 * SavedStateHandle. At construction it reads the "media_import_session" bundle and rebuilds the
 * session from it. The registered provider writes the fields back under the same keys each time
 * state is saved. Because the provider reads session and request when it runs, reassigning them
 * needs no extra save call.
 */
package app.teltador

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.lp.diary.time.lock.feature.picker.TeltaDorOutcome
import com.lp.diary.time.lock.feature.picker.TeltaDorRetry
import dev.mediapicker.kit.PickerRequest
import dev.mediapicker.kit.PickerSource

internal class TeltaDorViewModel(state: SavedStateHandle) : ViewModel() {
    /**
     * Property initializers run before init, so the bundle is read before the provider is
     * registered.
     */
    val savedState = state.get<Bundle>("media_import_session")
    var session: TeltaDorSession? = savedState?.let(::restoreSession)
    var request: PickerRequest? = savedState?.getParcelable("request")

    init {
        // With no session, the bundle still holds defaults and a null id, which makes
        // restoreSession return null on the next restore.
        state.setSavedStateProvider("media_import_session") {
            // Only the last four retry kinds are saved, and the oldest are dropped first because
            // the set keeps insertion order.
            bundleOf(
                "id" to session?.sessionId,
                "started" to (session?.startedAtMillis ?: 0L),
                "attempt" to (session?.attempt ?: 1),
                "operation" to session?.operation,
                "phase" to session?.phase,
                "outcome" to session?.outcome?.name,
                "retry" to session?.retry?.name,
                "retryKinds" to ArrayList(session?.retryKinds?.toList()?.takeLast(4).orEmpty()),
                "selected" to (session?.selectedCount ?: 0),
                "imported" to (session?.importedCount ?: 0),
                "warnings" to (session?.warningCount ?: 0),
                "failures" to (session?.failureCount ?: 0),
                "pickerLaunches" to (session?.pickerLaunchCount ?: 0),
                "upload" to (session?.shouldUpload ?: false),
                "first" to session?.firstReference,
                "last" to session?.lastReference,
                "code" to session?.lastCode,
                "history" to ArrayList(session?.history.orEmpty()),
                "reason" to session?.reason,
                "source" to session?.source?.name,
                "incomplete" to (session?.historyIncomplete ?: false),
                "request" to request,
            )
        }
    }

    // Returns null when the saved id is missing or malformed.
    private fun restoreSession(bundle: Bundle): TeltaDorSession? {
        val id = bundle.getString("id")?.takeIf { it.matches(TeltaDorSession.ID_PATTERN) }
            ?: return null
        // A missing attempt defaults to 1, a missing operation to "import" and a missing phase to
        // "picker".
        return TeltaDorSession(
            sessionId = id,
            startedAtMillis = bundle.getLong("started"),
            attempt = bundle.getInt("attempt", 1),
            operation = bundle.getString("operation") ?: "import",
        ).apply {
            phase = bundle.getString("phase") ?: "picker"
            // Enum names that no longer match fall back to IN_PROGRESS and NOT_REQUESTED, and an
            // unknown source becomes null.
            outcome = TeltaDorOutcome.entries.firstOrNull { it.name == bundle.getString("outcome") }
                ?: TeltaDorOutcome.IN_PROGRESS
            retry = TeltaDorRetry.entries.firstOrNull { it.name == bundle.getString("retry") }
                ?: TeltaDorRetry.NOT_REQUESTED
            // The four-entry limit is applied again on restore.
            retryKinds += bundle.getStringArrayList("retryKinds").orEmpty().takeLast(4)
            selectedCount = bundle.getInt("selected")
            importedCount = bundle.getInt("imported")
            warningCount = bundle.getInt("warnings")
            failureCount = bundle.getInt("failures")
            pickerLaunchCount = bundle.getInt("pickerLaunches")
            shouldUpload = bundle.getBoolean("upload")
            firstReference = bundle.getString("first")
            lastReference = bundle.getString("last")
            lastCode = bundle.getString("code")
            history += bundle.getStringArrayList("history").orEmpty()
            reason = bundle.getString("reason")
            source = PickerSource.entries.firstOrNull { it.name == bundle.getString("source") }
            historyIncomplete = bundle.getBoolean("incomplete")
        }
    }
}
