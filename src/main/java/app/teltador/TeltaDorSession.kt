/*
 * Holds the mutable state of one media import session: counters, phase, final outcome, retry
 * status and a short history. beginImport, recordImported, finish and snapshot lock on the
 * instance, and once finish sets a final outcome the import methods stop changing counts.
 * startRetry takes no lock itself; the retry action calls it inside synchronized(session).
 * snapshot copies everything into an immutable TeltaDorSessionSnapshot.
 */
package app.teltador

import com.lp.diary.time.lock.feature.picker.TeltaDorException
import com.lp.diary.time.lock.feature.picker.TeltaDorOutcome
import com.lp.diary.time.lock.feature.picker.TeltaDorRetry
import dev.mediapicker.kit.PickerSource

internal class TeltaDorSession(
    val sessionId: String,
    val startedAtMillis: Long,
    var attempt: Int,
    val operation: String,
) {
    var selectedCount: Int = 0
    var importedCount: Int = 0
    var warningCount: Int = 0
    var failureCount: Int = 0
    var pickerLaunchCount: Int = 0
    var shouldUpload: Boolean = false
    var phase: String = "picker"
    var outcome: TeltaDorOutcome = TeltaDorOutcome.IN_PROGRESS
    var retry: TeltaDorRetry = TeltaDorRetry.NOT_REQUESTED
    val retryKinds: MutableSet<String> = linkedSetOf()
    var firstReference: String? = null
    var lastReference: String? = null
    var lastCode: String? = null
    val history: MutableList<String> = ArrayList()
    var reason: String? = null
    var source: PickerSource? = null
    var historyIncomplete: Boolean = false

    // Keeps only the eight most recent entries.
    fun addHistory(entry: String) {
        if (history.size == 8) {
            history.removeAt(0)
        }
        history += entry
    }

    fun startRetry() {
        // A retry raises the attempt and clears the per-attempt selection, while warning, failure
        // and picker launch counts carry over. The history entry uses the new attempt, for example
        // "2:retry_started".
        attempt += 1
        selectedCount = 0
        importedCount = 0
        source = null
        phase = "picker"
        retryKinds += "user_photo_picker"
        retry = TeltaDorRetry.STARTED
        addHistory("$attempt:retry_started")
    }

    fun finish(result: TeltaDorOutcome, reason: String): TeltaDorSessionSnapshot? {
        synchronized(this) {
            // Only the first finish takes effect. Later calls return null, before the argument is
            // even checked.
            if (outcome != TeltaDorOutcome.IN_PROGRESS) {
                return null
            }
            require(result != TeltaDorOutcome.IN_PROGRESS)
            // A failure after some items were imported is recorded as a partial failure, so FAILED
            // with 3 imported becomes PARTIAL_FAILURE.
            outcome = if (result == TeltaDorOutcome.FAILED && importedCount > 0) {
                TeltaDorOutcome.PARTIAL_FAILURE
            } else {
                result
            }
            this.reason = reason
            // Branches are tested in order against the requested result, not the adjusted outcome.
            // SUCCESS after any earlier retry is RECOVERED. A retry still offered becomes DECLINED
            // or ABANDONED depending on the reason. A started retry that ends any other way
            // becomes CANCELLED or FAILED.
            retry = when {
                result == TeltaDorOutcome.SUCCESS && retryKinds.isNotEmpty() -> TeltaDorRetry.RECOVERED
                retry == TeltaDorRetry.OFFERED && reason == "retry_declined" -> TeltaDorRetry.DECLINED
                retry == TeltaDorRetry.OFFERED -> TeltaDorRetry.ABANDONED
                retryKinds.isNotEmpty() && result == TeltaDorOutcome.CANCELLED -> TeltaDorRetry.CANCELLED
                retryKinds.isNotEmpty() -> TeltaDorRetry.FAILED
                else -> TeltaDorRetry.NOT_REQUESTED
            }
            phase = "finished"
            addHistory("$attempt:finished:${outcome.name}")
            return snapshot()
        }
    }

    @Synchronized
    fun recordImported() {
        // Imports that complete after the session has finished are ignored.
        if (outcome == TeltaDorOutcome.IN_PROGRESS) {
            importedCount++
        }
    }

    fun recordFailure(exception: TeltaDorException, code: String, stage: String) {
        // The first failure's reference is kept while the last one is overwritten. Unlike the
        // import methods, this records even after the session has finished.
        if (firstReference == null) {
            firstReference = exception.reference
        }
        lastReference = exception.reference
        lastCode = code
        addHistory("$attempt:$stage:$code:${exception.reference}")
    }

    @Synchronized
    fun beginImport(selected: Int, pickerSource: PickerSource, launches: Int) {
        if (outcome != TeltaDorOutcome.IN_PROGRESS) {
            return
        }
        selectedCount = selected
        source = pickerSource
        // Negative launch counts add nothing, and launches add up across retries.
        pickerLaunchCount += launches.coerceAtLeast(0)
        phase = "importing"
    }

    /**
     * The lists are copied, so later changes to the session do not reach the snapshot.
     */
    @Synchronized
    fun snapshot(): TeltaDorSessionSnapshot = TeltaDorSessionSnapshot(
        id = sessionId,
        startedAtMillis = startedAtMillis,
        attempt = attempt,
        operation = operation,
        phase = phase,
        outcome = outcome,
        retry = retry,
        retryKinds = retryKinds.toList(),
        selected = selectedCount,
        imported = importedCount,
        warnings = warningCount,
        failures = failureCount,
        pickerLaunches = pickerLaunchCount,
        shouldUpload = shouldUpload,
        firstReference = firstReference,
        lastReference = lastReference,
        lastCode = lastCode,
        history = history.toList(),
        reason = reason,
        source = source,
        historyIncomplete = historyIncomplete,
    )

    companion object {
        // Restore accepts only ids of 32 uppercase hex characters, so a lowercase id is rejected.
        val ID_PATTERN: Regex = Regex("[A-F0-9]{32}")
    }
}
