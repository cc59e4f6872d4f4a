/*
 * Imports a picked media selection in the background while a progress indicator is shown, then
 * hands the imported items to the host as a selection or reports why the import failed. invoke
 * persists the pick and copies it on the IO dispatcher, passing the job itself to those host
 * steps, which fill its mutable fields. Those fields are later read to build the failure report.
 * The label field names the current phase. A single rollback releases the progress indicator and
 * the cache. The finally block runs it unless the selection was delivered, after which the
 * selection and its failure callback run it.
 */
package app.teltador

import app.tracing.traceStep
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.picker.TeltaDorException
import com.lp.diary.time.lock.feature.picker.TeltaDorOutcome
import dev.mediapicker.kit.MediaKind
import dev.mediapicker.kit.PickerRequest
import dev.mediapicker.kit.PickerResult
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds one import run; host steps write its fields while invoke runs, so one instance serves one
 * call.
 */
internal class ImportMediaJob(
    private val host: TeltaDorController,
    private val result: PickerResult,
    private val session: TeltaDorSession,
    private val request: PickerRequest?,
) {
    // State shared with the background steps; the failure report is built from it.
    internal var label = "metadata"
    /**
     * Only the names of these files reach the report, as its warnings.
     */
    internal val copiedFiles = ArrayList<File>()
    internal var copiedSize: Long? = null
    internal var copiedFile: File? = null
    internal var stage: String? = null
    internal var savedToGallery = false
    /**
     * Used as the key into metadata when a failure names the item being processed; null means no
     * specific item.
     */
    internal var currentIndex: Int? = null
    internal var cacheDir: File? = null
    /**
     * Starts as the picked result and is replaced by the persisted one, so reports show the latest
     * result that was reached.
     */
    internal var pickerResult: PickerResult = result
    internal val metadata = LinkedHashMap<Int, TeltaDorItemContext>()
    internal val cachedFiles = LinkedHashMap<String, File>()

    suspend operator fun invoke(scope: CoroutineScope) {
        val progress = TeltaDorProgress(host.activity, result.kind)
        host.progress = progress
        traceStep("progress.start") { progress.show() }
        label = "metadata"
        val done = AtomicBoolean(false)
        // compareAndSet makes releaseImport run at most once, even though finally, onFailure and
        // the selection can all call rollback.
        val rollback: () -> Unit = {
            if (done.compareAndSet(false, true)) {
                host.releaseImport(progress, cacheDir, result)
            }
        }
        // Once the selection has been delivered, it owns the rollback.
        var delivered = false
        var error: TeltaDorException? = null
        try {
            pickerResult = withContext(Dispatchers.IO) {
                host.persistPickedMedia(result, this@ImportMediaJob)
            }
            val current = pickerResult
            // A refused companion quota ends the session as rejected; delivered is still false, so
            // finally rolls back.
            if (!host.pickCompanion(current.items.size, current.kind == MediaKind.AUDIO)) {
                host.finishSession(session, TeltaDorOutcome.REJECTED, "quota_changed")
                return
            }
            label = "cache.open"
            // The copy step receives both the persisted result and the original pick.
            val imported = withContext(Dispatchers.IO) {
                host.copyPickedMedia(current, result, session, request, this@ImportMediaJob)
            }
            val importedItems = ArrayList(imported)
            // Keyed by the original URI string and limited to items that have a companion; if two
            // items share a URI, toMap keeps the last one.
            val companionUris = result.items.mapNotNull { item -> item.companionUri?.let { item.uri.toString() to it } }.toMap()
            val liveUris = result.items.filter { it.declaredLive }.map { it.uri.toString() }.toSet()
            val isAudio = result.kind == MediaKind.AUDIO
            val deniedUris = result.items.filter { it.companionGrantDenied }.map { it.uri.toString() }.toSet()

            // Handed to the selection for failures after delivery: it rolls back first, then
            // reports with the index the selection supplies.
            val onFailure = { failure: TeltaDorException, index: Int? ->
                rollback()
                host.handleFailure(
                    failure,
                    buildDetails(result, request, pickerResult, metadata, copiedFiles, savedToGallery, copiedFile, session, index),
                )
            }
            val selection = ChannelMediaSelection(
                importedItems,
                companionUris,
                liveUris,
                isAudio,
                progress,
                onFailure,
                rollback,
                { session.onError() },
                { host.onDone(session) },
                { host.rollbackImportedState(session) },
                deniedUris,
                cachedFiles,
                { host.launchPicker(session) },
            )
            // Clears the per-item progress so that a failure while showing the result is not
            // charged to the last copied item.
            label = "editor.insert"
            currentIndex = null
            stage = null
            copiedSize = null
            host.showImportResult(selection)
            // Set only after showImportResult returns; if that call throws, finally still rolls
            // back.
            delivered = true
        } catch (cause: CancellationException) {
            // Records the cancellation and rethrows it; the rollback still runs in finally.
            host.finishSession(session, TeltaDorOutcome.CANCELLED, "import_cancelled")
            throw cause
        } catch (cause: Throwable) {
            // Fatal errors and cancellation are never turned into import failures.
            if (cause is ThreadDeath || (cause is VirtualMachineError && cause !is OutOfMemoryError)) {
                throw cause
            }
            if (cause is CancellationException) {
                throw cause
            }
            // The failure keeps the phase label, the stage and copiedSize that were current when
            // the error was thrown.
            error = TeltaDorException.fromThrowable(cause, label, stage, copiedSize)
        } finally {
            if (!delivered) {
                rollback()
            }
        }
        // Reached after finally, so the rollback has already run before any dialog appears.
        if (error != null) {
            val details = buildDetails(
                result,
                request,
                pickerResult,
                metadata,
                copiedFiles,
                savedToGallery,
                copiedFile,
                session,
                currentIndex,
            )
            // A size-limit error on media already saved to the gallery gets the
            // storage-almost-full message for saved media.
            if (error.problem.isSizeLimit && savedToGallery) {
                val failure = host.recordFailure(error, details, false)
                val message = host.activity.getString(R.string.import_error_storage_almost_full_saved)
                host.showFailureDialog(failure, message)
            } else {
                val copiedFile = copiedFile
                // A size-limit error with a copied file still on disk shows that file in a
                // recording dialog instead of the generic failure path.
                if (error.problem.isSizeLimit && copiedFile != null && copiedFile.exists()) {
                    host.showRecordingDialog(
                        copiedFile,
                        R.string.import_error_storage_almost_full,
                        host.recordFailure(error, details, false),
                    )
                    return
                }
                host.handleFailure(error, details)
            }
        }
    }

    companion object {
        /**
         * The report context of the step-by-step import (ImportWarningHandler,
         * ImportProgressReporter): the persisted result in [pending] wins over the picked
         * [result], [index] names the failing item, and the warnings gathered so far go along.
         * [counts], [cancelled] and [job] are that import's own progress and are not reported.
         */
        fun buildDetails(
            result: PickerResult,
            request: PickerRequest?,
            pending: kotlin.jvm.internal.Ref.ObjectRef<Any?>,
            counts: Map<String, Int>,
            warnings: List<String>,
            cancelled: kotlin.jvm.internal.Ref.BooleanRef,
            job: kotlin.jvm.internal.Ref.ObjectRef<Any?>,
            session: TeltaDorSession,
            index: Int?,
        ): TeltaDorContext {
            // Uses the pending value only if it is a PickerResult; otherwise it uses the picked
            // result.
            val current = pending.element as? PickerResult ?: result
            return TeltaDorContext(
                source = result.source,
                request = request,
                result = current,
                item = index?.let { TeltaDorItemContext(index = it) },
                warnings = warnings.toList(),
                session = session.snapshot(),
            )
        }
    }
}

// Builds the diagnostic report of a failed import; without a recorded item context it falls back
// to the authority shared by all picked items.
private fun buildDetails(
    result: PickerResult,
    request: PickerRequest?,
    pickerResult: PickerResult,
    metadata: Map<Int, TeltaDorItemContext>,
    copiedFiles: List<File>,
    savedToGallery: Boolean,
    copiedFile: File?,
    session: TeltaDorSession,
    index: Int?,
): TeltaDorContext {
    val source = result.source
    // A null or unrecorded index falls back to the provider authority. For example, two items from
    // one authority give that provider, while mixed authorities or no items give null.
    val item = metadata[index]
        ?: pickerResult.items.map { it.uri.authority }.distinct().singleOrNull()?.let { TeltaDorItemContext(provider = it) }
    val copied = copiedFiles.toList()
    // The gallery save takes precedence over a retained copy, and the copy counts only if its file
    // still exists.
    val importStage: String? = when {
        savedToGallery -> "saved_to_gallery"
        copiedFile != null && copiedFile.exists() -> "retained"
        else -> null
    }
    return TeltaDorContext(
        source = source,
        request = request,
        result = pickerResult,
        item = item,
        warnings = copied.map { it.name },
        recording = importStage,
        session = session.snapshot(),
    )
}
