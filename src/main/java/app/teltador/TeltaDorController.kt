/*
 * Runs a media import through an activity-result picker. startImport opens a session and launches
 * the picker. onPickerResult matches the result back to a session and records any launch warnings.
 * It then reports a failure, closes a cancelled session, or starts an import job in the activity's
 * lifecycle scope. The session is kept both in a field and in a view model, so resolveSession can
 * find it again after the activity is recreated, by session id or by an in-progress outcome.
 * Failures go through recordFailure, which updates the session under its lock and builds a report,
 * and handleFailure then shows a retry prompt or a failure dialog. Recording export uses its own
 * document launcher and restores its session id and file name from shared preferences.
 */
package app.teltador

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.callbacks.BoundActionDispatcher
import app.teltador.SessionOutcomeReport as DebugNotebookStore
import app.teltador.SessionFinishAction as EntryClickListener
import app.teltador.LoggedFailureAction as DefaultDialogAction
import app.teltador.ImportCompletionHandler as DefaultScheduler
import app.dialog.DialogHelper
import app.teltador.RetryChoiceFlag as DismissFlagAction
import app.launch.BaseActivity
import app.teltador.SessionReportLog as FunctionReferenceAdapter
import app.teltador.StartFailureReporter as RegionImportObserver
import app.teltador.FailureReportAction as RetryDialogHelper
import app.parcelable.MediaPickContract
import app.parcelable.RecordedVideos
import app.teltador.LoggedFailureAction as FallbackDialogAction
import app.util6.ArchiveUtils
import app.util6.ErrorReporter
import com.lp.diary.time.lock.feature.dialog.DialogActionHandler
import com.lp.diary.time.lock.feature.picker.TeltaDorException
import com.lp.diary.time.lock.feature.picker.TeltaDorOutcome
import com.lp.diary.time.lock.feature.picker.TeltaDorProblem
import com.lp.diary.time.lock.feature.picker.TeltaDorRetry
import dev.mediapicker.kit.MediaKind
import dev.mediapicker.kit.PickerAction
import dev.mediapicker.kit.PickerRequest
import dev.mediapicker.kit.PickerResult
import dev.mediapicker.kit.PickerSource
import app.dialog.DialogExtraAction
import app.teltador.ErrorDialogAction as UtilsJavaProxy
import app.teltador.RetryDismissAction as RetryPromptAction
import app.teltador.TeltaDorSessionSnapshot as TeltaDorRecord
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.launch

/**
 * failureDialogOverride, when set, replaces the built-in failure dialog in showFailureDialog.
 * successAction takes the import's result untyped.
 */
internal class TeltaDorController(
    @JvmField val activity: BaseActivity,
    val successAction: (Any?) -> Unit,
    val dialogWithRetryAction: (TeltaDorDiagnosticReport, String) -> Unit = DefaultDialogAction(),
    val failureDialogOverride: ((TeltaDorDiagnosticReport, String) -> Unit)? = null
) {
    /**
     * Set by launchPicker and by the retry prompt in handleFailure. While it is true, startImport
     * returns at once, so a second tap cannot open a second picker.
     */
    @JvmField var launching = false
    /**
     * The last request sent to the picker, stamped with its session id and attempt. onPickerResult
     * falls back to it when the result has no request or no session id.
     */
    @JvmField var activeRequest: PickerRequest? = null
    var pendingNotifier: TeltaDorProgress? = null
    /** Quota check (count, isAudio) the host runs before accepting picked media; null accepts all. */
    var canAccept: ((Int, Boolean) -> Boolean)? = null
    val progressView: TeltaDorProgress? get() = pendingNotifier

    /**
     * Adapts a typed selection callback. The cast throws ClassCastException if successAction is
     * ever given something other than a ChannelMediaSelection.
     */
    constructor(
        activity: BaseActivity,
        onSelection: (ChannelMediaSelection) -> Unit,
        canAccept: (Int, Boolean) -> Boolean
    ) : this(activity, { onSelection(it as ChannelMediaSelection) }) {
        this.canAccept = canAccept
    }
    /**
     * Replaced by startImport, resolveSession and exportRecording, and mirrored into the view
     * model's notebook so it outlives recreation.
     */
    @JvmField var session: TeltaDorSession? = null
    /**
     * Non-null only while pickVideo is suspended. videoPicker's callback completes it.
     */
    var pendingResult: CompletableDeferred<PickerResult?>? = null
    val dialogWithoutRetryAction: (TeltaDorDiagnosticReport, String) -> Unit = FallbackDialogAction()
    val reportSink: (Any?) -> Unit = FunctionReferenceAdapter()
    /**
     * ViewModelProvider is keyed on the activity, so a recreated activity gets the same view model
     * and its saved session and request.
     */
    val sessionStore: TeltaDorViewModel by lazy {
        ViewModelProvider(activity)[TeltaDorViewModel::class.java]
    }
    val errorHandler = ImportErrorHandler(this)

    init {
        // The lifecycle observer is registered once, as the controller is built.
        activity.lifecycle.addObserver(ImportLifecycleObserver(this))
    }

    /**
     * Holds the "session" and "file" keys that exportRecording reads to find the recording and
     * session to resume.
     */
    val preferences: SharedPreferences by lazy {
        activity.getSharedPreferences("media_import", Context.MODE_PRIVATE)
    }
    /**
     * Activity-result launchers must be registered before the activity is started, so the
     * controller has to be built during activity setup. A null uri reaching exportRecording means
     * the user cancelled document creation.
     */
    val exportLauncher = activity.registerForActivityResult(
        ActivityResultContracts.CreateDocument("video/mp4")
    ) { uri ->
        exportRecording(uri)
    }

    /**
     * Results from this launcher go through the full session handling in onPickerResult.
     */
    val pickerLauncher = activity.registerForActivityResult(
        MediaPickContract(0)
    ) { result ->
        onPickerResult(result as PickerResult)
    }
    /**
     * Same contract as pickerLauncher, but results only complete pickVideo's deferred and never
     * touch sessions.
     */
    val videoPicker = activity.registerForActivityResult(
        MediaPickContract(0)
    ) { result: Any? ->
        pendingResult?.let { deferred ->
            deferred.complete(result as PickerResult?)
        }
    }

    suspend fun pickVideo(action: PickerAction?): Any? =
        CompletableDeferred<PickerResult?>()
            .also {
                // Only one suspended pick may be pending. A second concurrent call throws
                // IllegalStateException before anything is launched.
                if (pendingResult != null) error("Check failed.")
                pendingResult = it
            }.let { deferred ->
                try {
                    // A null action falls back to SELECT.
                    videoPicker.launch(
                        PickerRequest(MediaKind.VIDEO, action = action ?: PickerAction.SELECT)
                    )
                    // Suspends until videoPicker's callback completes the deferred, which may be
                    // with a null result.
                    deferred.await()
                } finally {
                    // The finally block also runs when the caller's coroutine is cancelled. It
                    // frees the slot for the next call, and complete(null) does nothing if a
                    // result already arrived.
                    pendingResult = null
                    deferred.complete(null)
                }
            }

    fun recordingNotifier(
        file: File,
        index: Int,
        report: TeltaDorDiagnosticReport? = null,
        onDone: () -> Unit = {}
    ) {
        // No dialog is attempted once the activity is finishing.
        if (activity.isFinishing) return
        ErrorReporter.runSafely(
            operation = "recording.dialog",
            protectedAction = UtilsJavaProxy(this, report, index, file, onDone)
        )
    }

    /**
     * kind and errorMessage are the outcome and reason recorded for the session, for example
     * INTERRUPTED with "new_request" or CANCELLED with "picker_cancelled".
     */
    fun finishSession(
        source: TeltaDorSession,
        kind: TeltaDorOutcome, errorMessage: String
    ) {
        ErrorReporter.runSafely(
            operation = "session.finish",
            protectedAction = EntryClickListener(
                source,
                kind,
                errorMessage,
                this
            )
        )
    }

    fun handleFailure(
        error: TeltaDorException,
        request: TeltaDorContext
    ) {
        // A retry is offered only when the problem offers the photo picker for this source, the
        // request exists and prefers the OEM gallery, and the activity is alive. If
        // preferOemGallery is false, the failure goes straight to showFailureDialog.
        val offersPhotoPicker = error.problem.offersPhotoPicker(request.source)
        val pickerRequest = request.request
        val promptRetry = offersPhotoPicker && pickerRequest != null && pickerRequest.preferOemGallery &&
            !activity.isFinishing && !activity.isDestroyed
        // Recording happens before the finishing check, so the failure is logged even when no
        // dialog can be shown. When no retry is offered, this also finishes the session as FAILED.
        val recordFailure = recordFailure(error, request, promptRetry)
        if (activity.isFinishing || activity.isDestroyed) return
        val message = activity.getString(error.problem.messageRes)

        if (promptRetry) {
            // recordFailure calls resolveSession, which always leaves session non-null, so this
            // cannot throw here.
            val requireSession: TeltaDorSession = session!!
            // Stays true while the prompt is open, so startImport cannot start over the retry.
            launching = true
            // Shared between the dismiss listener and the retry action.
            val dismissed = Ref.BooleanRef()
            try {
                // The problem's message is formatted into the retry prompt text.
                val retryMessage = activity.getString(2131953074, message)
                DialogHelper.showCustomDialog(
                    context = activity,
                    message = recordFailure.appendDetails(activity, retryMessage),
                    positiveText = activity.getString(2131953081),
                    cancelable = false,
                    dismissListener = DismissFlagAction(dismissed),
                    positiveClickListener = recordFailure.toAction(activity),
                    retryClickListener = RetryPromptAction(this, dismissed, requireSession, pickerRequest)
                )
                // Returning here leaves launching set. The retry action is handed the session, the
                // request and the shared dismissed flag.
                return
            } catch (failure: Throwable) {
                // ThreadDeath and every VirtualMachineError except OutOfMemoryError are rethrown.
                // Any other error falls back to the steps below.
                if (failure is ThreadDeath) throw failure
                if (failure is VirtualMachineError) {
                    if (failure !is OutOfMemoryError) throw failure
                }
                // If the prompt cannot be shown, the session is closed as FAILED with
                // "dialog_unavailable", a "ui_warning" is recorded, and the message is passed to
                // BoundActionDispatcher instead.
                launching = false
                recordWarning(
                    error = TeltaDorException.fromThrowable(failure, "ui"),
                    request = request,
                    session = requireSession,
                    exDialogAction = "ui_warning"
                )
                finishSession(requireSession, TeltaDorOutcome.FAILED, "dialog_unavailable")
                ErrorReporter.runSafely("failure.toast", BoundActionDispatcher(this, message))
                return
            }
        }

        // The path without a retry offer: launching is cleared and a plain failure dialog is
        // shown.
        launching = false
        showFailureDialog(recordFailure, message)
    }

    fun startImport(request: PickerRequest) {
        if (launching) return
        try {
            // Any earlier session is closed as INTERRUPTED before the new one replaces it.
            session?.let { session ->
                finishSession(session, TeltaDorOutcome.INTERRUPTED, "new_request")
            }
            val store = sessionStore
            val currentNotebook = ArchiveUtils.newNotebook("import")
            // The new session goes into the view model as well as the field, so a result that
            // arrives after recreation still resolves to it.
            store.notebook = currentNotebook
            session = currentNotebook
            launchPicker(request, currentNotebook)
        } catch (error: Throwable) {
            ErrorReporter.logError(error)
            // On any error, launching is cleared so the user can try again, and the failure is
            // reported under "picker.start".
            launching = false
            ErrorReporter.runSafely(
                "picker.start",
                RegionImportObserver(this, error, request)
            )
        }
    }

    fun launchPicker(request: PickerRequest, file: TeltaDorSession) {
        launching = true
        try {
            // The session id and attempt are stamped onto the request so onPickerResult can tie
            // the result back to this session.
            val request2 = request.copy(
                sessionId = file.sessionId,
                attempt = file.snapshot().attempt
            )
            activeRequest = request2
            sessionStore.request = request2
            pickerLauncher.launch(request2)
        } catch (error: Throwable) {
            ErrorReporter.logError(error)
            launching = false
            ErrorReporter.runSafely("picker.launch", ImportFailureReporter(this, error, 0))
        }
    }

    fun onPickerResult(result: PickerResult) {
        // The request is taken from the first source available: the result's own request, then
        // activeRequest, then the view model's copy, and finally a bare request of the result's
        // kind.
        var request = result.request
            ?: activeRequest
            ?: sessionStore.request
            ?: PickerRequest(result.kind)
        // A request without a session id borrows activeRequest's id and attempt. If activeRequest
        // is null, the id stays null and the attempt is kept.
        if (request.sessionId == null) {
            val active = activeRequest
            request = request.copy(sessionId = active?.sessionId, attempt = active?.attempt ?: request.attempt)
        }
        activeRequest = request
        sessionStore.request = request
        val session2 = resolveSession(request)
        // A result for a session that already finished is passed to PickerResultHandler and
        // nothing else is recorded.
        if (session2.snapshot().outcome != TeltaDorOutcome.IN_PROGRESS) {
            ErrorReporter.runSafely(
                operation = "stale.capture",
                protectedAction = PickerResultHandler(this, result, 0)
            )
            return
        }
        session2.beginImport(
            result.items.size,
            result.source,
            result.launchAttempts
        )
        // More than one launch with recorded launch failures means the picker fell back to another
        // source. The session is marked as a started retry and flagged for upload.
        if (result.launchAttempts > 1 && result.launchFailures.isNotEmpty()) {
            synchronized(session2) {
                val attempt = session2
                attempt.retryKinds.add("picker_fallback")
                session2.retry = TeltaDorRetry.STARTED
                session2.shouldUpload = true
            }
        }
        // A launch failure that is also the final failure is reported once, as the failure itself.
        val launchedResult = if (result.failure != null) {
            // For example, a failed result with diagnostic stage "launch" whose first launch
            // failure has the same source and diagnostic skips that first entry. Only the later
            // launch failures become warnings.
            val firstOrNull = if (result.diagnostic?.stage == "launch") result.launchFailures.firstOrNull() else null
            val equals =
                firstOrNull != null && firstOrNull.source == result.source && firstOrNull.diagnostic == result.diagnostic
            if (equals) result.launchFailures.drop(1) else result.launchFailures
        } else {
            result.launchFailures
        }
        // Each remaining launch failure becomes a "picker_warning" against this session.
        launchedResult.forEach { failure ->
            val error = TeltaDorException.fromPickerResult(
                PickerResult(
                    source = failure.source,
                    failure = failure.failure,
                    diagnostic = failure.diagnostic
                )
            )
            recordWarning(
                error = error,
                request = TeltaDorContext(failure.source, request, result),
                session = session2,
                exDialogAction = "picker_warning"
            )
        }
        val diagnostic = result.diagnostic
        // A denied companion grant on an otherwise successful result is kept as a
        // PERMISSION_DENIED warning, and the import goes on.
        if (result.failure == null && diagnostic != null && diagnostic.condition == "COMPANION_GRANT_DENIED") {
            recordWarning(
                error = TeltaDorException(
                    TeltaDorProblem.PERMISSION_DENIED,
                    diagnostic.stage,
                    pickerDiagnostic = diagnostic
                ),
                request = TeltaDorContext(result.source, request, result),
                session = session2,
                exDialogAction = "picker_warning"
            )
        }

        // The summary holds the source, kind, item count, failure and whether the result was
        // empty.
        val content = "result source=" + result.source + " kind=" + result.kind + " count=" + result.items.size +
            " failure=" + result.failure + " cancelled=" + result.isEmpty
        com.tencent.mm.opensdk.modelbiz.a_2.s(Thread.currentThread().name, ":", content, "TeltaDor")
        if (result.failure != null) {
            // Cleared before handleFailure, which sets it again if it shows a retry prompt.
            launching = false
            handleFailure(
                error = TeltaDorException.fromPickerResult(result),
                request = TeltaDorContext(result.source, request, result, session = session2.snapshot())
            )
            return
        }
        // An empty result with no failure counts as the user cancelling the picker.
        if (result.isEmpty) {
            launching = false
            finishSession(session2, TeltaDorOutcome.CANCELLED, "picker_cancelled")
            return
        }
        // The import job runs in the activity's lifecycle scope with errorHandler in its context.
        // The handler passed to invokeOnCompletion runs whether the job completes, fails or is
        // cancelled.
        activity.lifecycleScope.launch(errorHandler) { ImportMediaJob(this@TeltaDorController, result, session2, request)(this) }
            .invokeOnCompletion(
                DefaultScheduler(this, session2, result)
            )
    }

    fun exportRecording(uri: Uri?) {
        val store = sessionStore
        val previousSessionId = preferences.getString("session", null)
        var session2 = store.notebook
        // The view model's session is reused only if its id matches the one saved under "session".
        // Otherwise a new session with attempt 1 is created under the saved id.
        if (session2 != null && session2.sessionId != previousSessionId) {
            session2 = null
        }
        if (session2 == null) {
            session2 = ArchiveUtils.createMediaItem(
                1, previousSessionId, "recording_export"
            )
            store.notebook = session2
        }
        session = session2
        val previousAttempt = preferences.getString("file", null)
        val list = RecordedVideos.listRecordings(activity)
        // The recording is found by the file name saved under "file". If the uri or the file is
        // missing, the export is cancelled and the session closed.
        val file = list.firstOrNull { it.name == previousAttempt }
        if (uri == null || file == null) {
            launching = false
            finishSession(session2, TeltaDorOutcome.CANCELLED, "export_cancelled")
            ErrorReporter.runSafely("export.state", PickerSheetAction(this, 0))
            return
        }
        activity.lifecycleScope.launch(errorHandler) { RecordingExportJob(session2, this@TeltaDorController, file, uri).run() }
    }

    fun recordFailure(
        error: TeltaDorException, notifier: TeltaDorContext,
        promptRetry: Boolean
    ): TeltaDorDiagnosticReport {
        val dialogAction = resolveSession(notifier.request)
        val recordingDialog = MediaDiagnosticReport.build(error, notifier.source)
        // Counters and flags change only while the session is in progress. shouldUpload, once
        // true, stays true, and any problem that is not a size limit turns it on. For example, a
        // size-limit failure on a fresh session leaves it false.
        synchronized(dialogAction) {
            if (dialogAction.outcome == TeltaDorOutcome.IN_PROGRESS) {
                dialogAction.failureCount++
                dialogAction.shouldUpload = dialogAction.shouldUpload || !error.problem.isSizeLimit()
                dialogAction.recordFailure(error, recordingDialog, "failure")
                if (promptRetry) {
                    dialogAction.retry = TeltaDorRetry.OFFERED
                    dialogAction.phase = "retry_prompt"
                }
            }
        }
        var r1: TeltaDorRecord? = null
        // With a retry offered, the session stays open for the next attempt. Otherwise it is
        // finished here, and its final record is reported under "outcome.report".
        if (!promptRetry) {
            val r2 = dialogAction.finish(TeltaDorOutcome.FAILED, "import_failed")
            r1 = r2
        }
        // The context carries the session as it stands after this update, tagged "attempt_failed".
        val fileUri = notifier.copyWithSession(dialogAction.snapshot(), "attempt_failed")
        val recordingUri = MediaDiagnosticReport.buildReportSafely(
            error, fileUri
        )
        ErrorReporter.runSafely(
            operation = "failure.report",
            protectedAction = RetryDialogHelper(this, error, fileUri)
        )
        if (r1 != null) {
            ErrorReporter.runSafely(
                operation = "outcome.report",
                protectedAction = DebugNotebookStore(this, r1)
            )
        }
        // The returned report feeds the dialog message and its send action in handleFailure.
        return recordingUri
    }

    fun recordWarning(
        error: TeltaDorException,
        request: TeltaDorContext,
        session: TeltaDorSession,
        exDialogAction: String
    ) {
        val pickerConditionPrefixes = MediaDiagnosticReport.build(error, request.source)
        // Unlike recordFailure, a warning is counted and always flags the session for upload,
        // whatever the session's outcome.
        synchronized(session) {
            session.warningCount++
            session.shouldUpload = true
            session.recordFailure(error, pickerConditionPrefixes, "warning")
        }
        ErrorReporter.runSafely(
            operation = "failure.report",
            protectedAction = RetryDialogHelper(
                this,
                error,
                request.copyWithSession(session.snapshot(), exDialogAction)
            )
        )
    }

    /**
     * The current session is kept unless the request names a different session id or the session
     * is no longer in progress. For example, with session "a" in progress, a request for "b" falls
     * through and creates or restores "b".
     */
    fun resolveSession(request: PickerRequest?): TeltaDorSession {
        var c = session
        if (c != null) {
            val requestId = request?.sessionId
            if (requestId != null && c.sessionId != requestId) {
                c = null
            } else if (c.snapshot().outcome !== TeltaDorOutcome.IN_PROGRESS) {
                c = null
            }
            if (c != null) return c
        }
        val session2: TeltaDorSession
        if (request != null) {
            val store = sessionStore
            val stored = store.notebook
            val sessionId = request.sessionId

            val teltaDorSession =
                if (stored != null && (stored.sessionId == sessionId || (sessionId == null && stored.snapshot().outcome === TeltaDorOutcome.IN_PROGRESS))) {
                    stored
                } else {
                    null
                }
            if (teltaDorSession == null) {
                // Otherwise a new session is made with the request's attempt and id and saved to
                // the view model.
                val importRequest = ArchiveUtils.createMediaItem(
                    request.attempt,
                    sessionId,
                    "import"
                )
                store.notebook = importRequest
                session2 = importRequest
            } else {
                session2 = teltaDorSession
            }
        } else {
            val m = sessionStore
            // With no request at all, a fresh import session always replaces the stored one.
            val c2 = ArchiveUtils.newNotebook("import")
            m.notebook = c2
            session2 = c2
        }
        // Every path that does not return early updates the field, so later calls resolve to this
        // session.
        session = session2
        return session2
    }

    fun showAlbumDialog(index: Int) {
        try {
            // Building or showing the sheet may throw. Such errors are logged and reported under
            // "album.dialog".
            PickerBottomSheet(
                activity,
                MediaBrowseAction(this, index, 1),
                PickerSheetAction(this, 2),
                PickerSheetAction(this, 3)
            ).show()
        } catch (error: Throwable) {
            ErrorReporter.logError(error)
            ErrorReporter.runSafely(
                "album.dialog",
                ImportFailureReporter(this, error, 4)
            )
        }
    }

    fun showFailureDialog(
        report: TeltaDorDiagnosticReport,
        next: String
    ) {
        if (activity.isFinishing || activity.isDestroyed) return
        try {
            val dialogOverride = failureDialogOverride
            // A caller-supplied dialog takes precedence, and the built-in dialog is then skipped.
            if (dialogOverride != null) {
                dialogOverride(report, next)
                return
            }
            // Unlike the retry prompt, this dialog can be cancelled and offers no retry button.
            DialogHelper.showCustomDialog(
                context = activity,
                message = report.appendDetails(activity, next),
                cancelable = true,
                dismissListener = DialogActionHandler(3),
                positiveClickListener = report.toAction(activity)
            )
        } catch (error: Throwable) {
            // The same rethrow rule as in handleFailure applies. Other errors fall back to passing
            // the message to BoundActionDispatcher.
            if (error is ThreadDeath) throw error
            if (error is VirtualMachineError) {
                if (error !is OutOfMemoryError) throw error
            }
            ErrorReporter.runSafely(
                "failure.toast",
                BoundActionDispatcher(this, next)
            )
        }
    }
}

/** The controller keeps its current import session in the view model (which survives recreation). */
private var TeltaDorViewModel.notebook: TeltaDorSession?
    get() = session
    set(value) { session = value }

/** A picker result that failed, as an import exception of the picker stage it names. */
private fun TeltaDorException.Companion.fromPickerResult(result: PickerResult): TeltaDorException =
    TeltaDorException(
        problem = when (result.failure) {
            // UNAVAILABLE and PERMISSION_DENIED map across. Any other failure value, including
            // null, becomes INVALID_RESULT.
            dev.mediapicker.kit.PickerFailure.UNAVAILABLE -> com.lp.diary.time.lock.feature.picker.TeltaDorProblem.UNAVAILABLE
            dev.mediapicker.kit.PickerFailure.PERMISSION_DENIED -> com.lp.diary.time.lock.feature.picker.TeltaDorProblem.PERMISSION_DENIED
            else -> com.lp.diary.time.lock.feature.picker.TeltaDorProblem.INVALID_RESULT
        },
        stage = result.diagnostic?.stage ?: "picker",
        pickerDiagnostic = result.diagnostic,
    )

/** The failure's diagnostic code (stage, problem and picker source), as the session records it. */
private fun MediaDiagnosticReport.build(error: TeltaDorException, source: PickerSource?): String =
    buildErrorCode(error, source)

/** The same context for another event, carrying the session as it is now. */
private fun TeltaDorContext.copyWithSession(snapshot: TeltaDorRecord, event: String): TeltaDorContext =
    copy(session = snapshot, event = event)

/** A result that names no picker source still starts the import, with the source left unknown. */
private fun TeltaDorSession.beginImport(selected: Int, pickerSource: PickerSource?, launches: Int) {
    // Only a null source is handled in this body. Any other source is passed on to beginImport as
    // the non-null value.
    if (pickerSource != null) {
        beginImport(selected, pickerSource, launches)
        return
    }
    synchronized(this) {
        // A session that has already finished is left untouched.
        if (outcome != com.lp.diary.time.lock.feature.picker.TeltaDorOutcome.IN_PROGRESS) return
        selectedCount = selected
        source = null
        // Negative launch counts add nothing. For example, -1 is raised to 0.
        pickerLaunchCount += launches.coerceAtLeast(0)
        phase = "importing"
    }
}

/**
 * The import dialogs on DialogHelper's dialog: the message with the diagnostic "send" action as its
 * title action, and [positiveText] on the main button when a retry is offered. Either button closes
 * it; [dismissListener] gets whether the main button was used, then [retryClickListener] runs.
 */
private fun DialogHelper.showCustomDialog(
    context: BaseActivity,
    message: String,
    positiveText: String? = null,
    cancelable: Boolean,
    dismissListener: (Boolean) -> Any?,
    positiveClickListener: DialogExtraAction,
    retryClickListener: (() -> Any?)? = null,
) = showCustomDialog(
    activity = context,
    desc = message,
    buttonText = positiveText,
    hideButton = false,
    callback = { pressed: Boolean ->
        dismissListener(pressed)
        retryClickListener?.invoke()
    },
    dialogTitle = positiveClickListener,
)
