/*
 * Finishes an import's progress handling by running two progress actions through ErrorReporter,
 * then shows failure feedback for imports without a session.
 */
package app.diary.sync

import android.app.Activity
import app.dialog2.TaskDispatcher
import app.teltador.ChannelMediaSelection
import app.util6.ErrorReporter
import cloud.alvania.AuthStartTask
import kotlin.jvm.internal.Ref

internal class ImportProgressTask(
    private val failureCount: Ref.IntRef,
    private val session: ChannelMediaSelection?,
    private val activity: Activity,
    private val presenter: EditorMediaPresenter,
) {
    fun run() {
        val isBatch = session != null
        ErrorReporter.runSafely("import.progress", ImportCancelAction(session, 1))
        ErrorReporter.runSafely("import.legacy_progress", TaskDispatcher(24, presenter))
        // Feedback appears only when at least one failure occurred, no session exists and the
        // activity is not finishing.
        if (failureCount.element > 0 && !isBatch) {
            if (!activity.isFinishing) {
                ErrorReporter.runSafely("import.failure_feedback", AuthStartTask(activity, 1))
            }
        }
    }
}
