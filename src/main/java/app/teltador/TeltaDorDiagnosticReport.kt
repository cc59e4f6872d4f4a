/*
 * Carries a diagnostic code, reference, stage and text, and turns them into a dialog send action
 * or a details suffix.
 */
package app.teltador

import android.content.Context
import app.callbacks.BoundActionDispatcher
import app.dialog.DialogExtraAction
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.picker.TeltaDorStage

data class TeltaDorDiagnosticReport(
    val code: String,
    val reference: String,
    val stage: TeltaDorStage,
    val text: String,
) {
    /**
     * Binds this report to the dispatcher under 29.
     */
    fun toAction(context: Context) = DialogExtraAction(
        context.getString(R.string.diagnostic_send),
        BoundActionDispatcher(context, 29, this),
    )

    /**
     * Adds a blank line, then details built from the stage title, code and reference.
     */
    fun appendDetails(context: Context, message: String): String =
        "$message\n\n${context.getString(R.string.diagnostic_details, context.getString(stage.titleRes), code, reference)}"
}
