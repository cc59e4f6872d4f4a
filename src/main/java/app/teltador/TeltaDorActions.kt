package app.teltador

import android.net.Uri
import android.util.Log
import app.parcelable.RecordedVideos
import app.util6.ErrorReporter
import com.lp.diary.time.lock.feature.picker.TeltaDorException
import com.lp.diary.time.lock.feature.picker.TeltaDorOutcome
import dev.mediapicker.kit.PickerRequest
import dev.mediapicker.kit.PickerResult
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/*
 * Small actions of TeltaDorController (the media import controller), each written from its call
 * site there.
 */

private const val TAG = "TeltaDor"

/**
 * The failure dialog a host gets when it supplies none of its own (the controller's
 * dialogWithRetryAction and dialogWithoutRetryAction defaults): the failure is logged with its
 * diagnostic code and reference.
 */
internal class LoggedFailureAction : (TeltaDorDiagnosticReport, String) -> Unit {
    override fun invoke(report: TeltaDorDiagnosticReport, message: String) {
        Log.w(TAG, "${Thread.currentThread().name}:$message code=${report.code} ref=${report.reference}")
    }
}

/** The controller's report sink: each finished session's summary goes to the log. */
internal class SessionReportLog : (Any?) -> Unit {
    override fun invoke(snapshot: Any?) {
        val builder = StringBuilder("session report")
        if (snapshot is TeltaDorSessionSnapshot) {
            builder.append('\n')
            MediaDiagnosticReport.appendSession(builder, snapshot)
        }
        Log.i(TAG, "${Thread.currentThread().name}:$builder")
    }
}

/** "outcome.report": hands a finished session's snapshot to the controller's report sink. */
internal class SessionOutcomeReport(
    private val controller: TeltaDorController,
    private val snapshot: TeltaDorSessionSnapshot,
) : () -> Any? {
    override fun invoke(): Any? {
        controller.reportSink(snapshot)
        return Unit
    }
}

/**
 * "session.finish": settles [session] with [outcome] and [reason]. Only the first finish yields a
 * snapshot (TeltaDorSession.finish), and only that one is reported.
 */
internal class SessionFinishAction(
    private val session: TeltaDorSession,
    private val outcome: TeltaDorOutcome,
    private val reason: String,
    private val controller: TeltaDorController,
) : () -> Any? {
    override fun invoke(): Any? {
        val snapshot = session.finish(outcome, reason) ?: return Unit
        SessionOutcomeReport(controller, snapshot).invoke()
        return Unit
    }
}

/**
 * "failure.report": builds the diagnostic report of a recorded failure or warning (the context
 * carries the session snapshot and the event name) and logs its text.
 */
internal class FailureReportAction(
    private val controller: TeltaDorController,
    private val error: TeltaDorException,
    private val context: TeltaDorContext,
) : () -> Any? {
    override fun invoke(): Any? {
        val report = MediaDiagnosticReport.buildReportSafely(error, context)
        Log.w(TAG, "${Thread.currentThread().name}:${context.event} ${report.text}")
        return Unit
    }
}

/** "picker.start": an import that failed before the picker could be launched. */
internal class StartFailureReporter(
    private val controller: TeltaDorController,
    private val cause: Throwable,
    private val request: PickerRequest,
) : () -> Any? {
    override fun invoke(): Any? {
        controller.handleFailure(TeltaDorException.fromThrowable(cause, "launch"), TeltaDorContext(request = request))
        return Unit
    }
}

/**
 * The retry dialog's button callback: records whether the dialog was closed with the retry button,
 * which the retry decision (RetryDismissAction) then reads.
 */
internal class RetryChoiceFlag(private val retryChosen: Ref.BooleanRef) : (Boolean) -> Any? {
    override fun invoke(pressed: Boolean): Any? {
        retryChosen.element = pressed
        return Unit
    }
}

/**
 * Completion of an import job. The job reports its own failures; a job that ends with a cause
 * (cancelled with its scope, or failed outside its own handling) still settles a session left open
 * and releases the result's captured files.
 */
internal class ImportCompletionHandler(
    private val controller: TeltaDorController,
    private val session: TeltaDorSession,
    private val result: PickerResult,
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        if (cause == null) return
        if (cause is CancellationException) {
            controller.finishSession(session, TeltaDorOutcome.CANCELLED, "import_cancelled")
        } else {
            controller.finishSession(session, TeltaDorOutcome.FAILED, "import_failed")
        }
        ErrorReporter.runSafely("capture.release", PickerResultHandler(controller, result, 1) as () -> Any?)
    }
}

/**
 * Copies a recorded video to the document the user chose, then deletes the recording and clears
 * the saved export state. A failure is reported as a recording export failure.
 */
internal class RecordingExportJob(
    private val session: TeltaDorSession,
    private val controller: TeltaDorController,
    private val file: File,
    private val destination: Uri,
) {
    suspend fun run() {
        try {
            withContext(Dispatchers.IO) {
                RecordedVideos.copyToDestination(controller.activity, destination, file)
            }
        } catch (cause: CancellationException) {
            controller.finishSession(session, TeltaDorOutcome.CANCELLED, "export_cancelled")
            throw cause
        } catch (cause: Exception) {
            controller.launching = false
            ErrorReporter.runSafely("export.failure", ImportFailureReporter(controller, cause, 2) as () -> Any?)
            return
        }
        controller.launching = false
        ErrorReporter.runSafely("export.cleanup", FileWriteAction(controller, file, 0) as () -> Any?)
        ErrorReporter.runSafely("export.state", PickerSheetAction(controller, 0))
        controller.finishSession(session, TeltaDorOutcome.SUCCESS, "exported")
    }
}
